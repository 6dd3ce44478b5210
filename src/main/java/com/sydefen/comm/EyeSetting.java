package com.sydefen.comm;

import android.content.Context;

import common.device.EyeDeviceInfo;
import common.device.EyeDeviceManager;

/** The settings of the device a screen works on, found by its record name. */
public class EyeSetting {
	private Context mContext;
	private EyeDeviceInfo mDeviceInfo;

	public EyeSetting(Context context) {
		mContext = context;
	}

	public void setDeviceInfo(String recordName) {
		mDeviceInfo = EyeDeviceManager.getInstance().getDeviceInfo(recordName);
	}
}
