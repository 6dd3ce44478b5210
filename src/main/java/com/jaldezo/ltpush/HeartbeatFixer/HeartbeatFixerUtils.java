/*
 * Sets one repeating wake-up alarm that fires HeartbeatReceiver.
 */
package com.jaldezo.ltpush.HeartbeatFixer;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

/** Schedules HeartbeatReceiver: at once after a network change, then every HEARTBEAT_INTERVAL. */
public class HeartbeatFixerUtils {
	/**
	 * Five minutes in milliseconds, 300000.
	 */
	private static final long HEARTBEAT_INTERVAL = 5 * 60 * 1000;

	public static void scheduleHeartbeatRequest(Context context, boolean isNetworkChange) {
		PendingIntent heartbeat = PendingIntent.getBroadcast(context, 0,
				new Intent(context, HeartbeatReceiver.class),
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// Cancelling the matching pending intent first means each call leaves exactly one
		// schedule.
		alarmManager.cancel(heartbeat);
		// After a network change the first heartbeat fires now; otherwise it fires five minutes
		// from now. Either way it then repeats every five minutes, and RTC_WAKEUP wakes the device
		// for it.
		alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,
				System.currentTimeMillis() + (isNetworkChange ? 0 : HEARTBEAT_INTERVAL),
				HEARTBEAT_INTERVAL, heartbeat);
	}
}
