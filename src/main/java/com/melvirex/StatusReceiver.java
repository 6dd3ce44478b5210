/*
 * Passes each received Intent to PushManager.getStatus, which throws NullPointerException unless
 * PushManager.initPushSDK has already run.
 */
package com.melvirex;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class StatusReceiver extends BroadcastReceiver {
	private static final String TAG = StatusReceiver.class.getName();

	@Override
	public void onReceive(Context context, Intent intent) {

		// The returned string is unused.
		PushManager.getStatus(intent);

	}
}
