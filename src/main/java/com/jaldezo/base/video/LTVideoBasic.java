package com.jaldezo.base.video;

import android.content.Context;

import glnk.client.GlnkClient;
import glnk.io.OnDeviceStatusChangedListener;

/**
 * Starts and stops the P2P SDK client and watches devices' online status through it.
 */
public class LTVideoBasic {
	public static void init(Context context) {
		GlnkClient client = GlnkClient.getInstance();
		client.init(context);
		client.start();
	}

	public static void release() {
		GlnkClient.getInstance().release();
	}

	/** Connects to the device ahead of use, so its status gets reported. */
	public static void preConnection(String gid) {
		GlnkClient.getInstance().addGID(gid);
	}

	public static void setDeviceStatusListener(OnDeviceStatusChangedListener listener) {
		GlnkClient.getInstance().setOnDeviceStatusChangedListener(listener);
	}
}
