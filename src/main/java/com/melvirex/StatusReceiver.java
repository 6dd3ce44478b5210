package com.melvirex;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class StatusReceiver extends BroadcastReceiver {
	private static final String TAG = StatusReceiver.class.getName();

	@Override
	public void onReceive(Context context, Intent intent) {

		// The returned string is unused; initPushSDK must have run first, or this throws
		// NullPointerException.
		PushManager.getStatus(intent);

	}
}
