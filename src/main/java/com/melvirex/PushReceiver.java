/*
 * Turns an alarm broadcast into a PushMessage and opens MessageActivity to show it. The SDK parses
 * the Intent into an AlarmMessage; when that yields null, the broadcast is logged and dropped.
 */
package com.melvirex;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.pritevo.mobileeyedoor.plus.MessageActivity;
import com.sydefen.service.AlarmMessage;

public class PushReceiver extends BroadcastReceiver {
	private static final String TAG = PushReceiver.class.getName();

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.i(TAG, "---------onReceive--------");

		AlarmMessage orgPushMsg = AlarmMessage.getAlarmMessage(intent);
		if (orgPushMsg == null) {
			Log.e(TAG, "orgPushMsg is null");
			return;
		}
		Log.i(TAG, "---------收到报警--------");
		Log.i(TAG, "时间：" + orgPushMsg.getAlarmTime());
		Log.i(TAG, "通道：" + orgPushMsg.getChannelId());
		Log.i(TAG, "名称：" + orgPushMsg.getDeviceName());
		Log.i(TAG, "信息：" + orgPushMsg.getMessage());
		Log.i(TAG, "类型：" + orgPushMsg.getAlarmType());
		Log.i(TAG, "info：" + orgPushMsg.getOrgAlarmInfo());
		// The message is built from getAlarminfo and getTypeName, not from the logged
		// getOrgAlarmInfo and getAlarmType, and starts unwatched.
		PushMessage pushMessage = new PushMessage(orgPushMsg.getAlarminfo(),
				orgPushMsg.getDeviceName(), orgPushMsg.getChannelId(),
				orgPushMsg.getAlarmTime(), orgPushMsg.getGid(),
				orgPushMsg.getTypeName(), false);

		Log.i(TAG, "message start");
		Intent messageIntent = new Intent(context, MessageActivity.class);
		// The receiving activity must read the extra under the same key, "alarmMessage".
		messageIntent.putExtra("alarmMessage", pushMessage);
		// Starting an activity from a receiver's Context, which is not an Activity, needs
		// FLAG_ACTIVITY_NEW_TASK.
		messageIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(messageIntent);

	}

}
