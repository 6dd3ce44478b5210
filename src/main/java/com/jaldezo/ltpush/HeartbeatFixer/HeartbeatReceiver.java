package com.jaldezo.ltpush.HeartbeatFixer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Asks Google Play services to send its heartbeat now, so that a GCM connection that a network
 * change or a long idle time broke is noticed and made again.
 */
public class HeartbeatReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		context.sendBroadcast(new Intent("com.google.android.intent.action.GTALK_HEARTBEAT"));
		context.sendBroadcast(new Intent("com.google.android.intent.action.MCS_HEARTBEAT"));
	}
}
