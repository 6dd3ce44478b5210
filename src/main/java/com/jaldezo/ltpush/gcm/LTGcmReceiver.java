/*
 * Handles incoming GCM intents, and for notification messages with one fixed title from one fixed
 * sender, turns the payload text into an AlarmMessage, broadcasts it inside the app's own package
 * under the GPushServices action, starts a fixed activity with it and posts a notification. The
 * payload's shape picks the parser: a leading '[' means the bracketed 433 format, a trailing ']'
 * the device format, and anything else the pipe-separated prompt format. Each parser ends by
 * calling sendNotification, which both launches the activity at once and makes it the
 * notification's tap target.
 */
package com.jaldezo.ltpush.gcm;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GcmReceiver;
import com.sydefen.service.AlarmMessage;
import com.sydefen.utils.LogUtil;
import com.pritevo.mobileeyedoor.humovi.R;

public class LTGcmReceiver  extends GcmReceiver {

	public static final String TAG = "GcmBroadcastReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		// The superclass handling runs before any of the app-specific parsing below.
		super.onReceive(context, intent);
		Bundle extras = intent.getExtras();
		// Intents without a notification message key get only the superclass handling.
		if (extras != null && extras.containsKey("gcm.notification.message")) {
			String tag = extras.getString("gcm.notification.title");
			String from = extras.getString("from");
			// An absent or null message becomes empty; it then falls through to the prompt parser,
			// which ignores empty text.
			String message = extras.getString("gcm.notification.message", "");
			// Title and sender must both match, ignoring case; other notifications are dropped
			// without logging.
			if ("Awesome App Update".equalsIgnoreCase(tag)&& "54254603689".equalsIgnoreCase(from)) {
				AnalyticInformation(context, message);
				LogUtil.print2(context, TAG, "收到来自 " + from + " 的notification：" + message, "收到来自 " + from + " 的notification：" + message);
			}

		}
	}
	/**
	 * 解析报文根据不同的格式给出不同的报警展示方式<br>
	 * 433报警格式:
	 * [deviceName]|[channelId]|[typeName]|[alarmTime]|[sensorName]|[gatewayId]
	 */
	private void AnalyticInformation(Context context, String message){
		// The order of checks matters: a 433 message both starts with '[' and ends with ']', so
		// testing endsWith first would send it to the device parser.
		if (message.startsWith("[")) {
			Log.i(TAG, "show433Notification");
			show433Notification(context, message);
		} else if (message.endsWith("]")) {
			showDeviceNotification(context, message);
			Log.i(TAG, "showDeviceNotification");
		} else {
			showPromptNotification(context, message);
			Log.i(TAG, "showPromptNotification");
		}

	}
	private void showDeviceNotification(Context context, String message) {
		if(!message.equalsIgnoreCase("")){
			// Every bracket boundary becomes '|' and ']' is dropped, so "a|b|c|d|e|f[g][h][i][j]"
			// splits into ten fields with g to j at indices 6 to 9; the message must yield at
			// least ten fields, since those indices are read without a length check.
			String splitPushValues[] = message.replace("]|[", "|").replace("][", "|").replace("[", "|").replace("]", "")
					.split("\\|");
			
			StringBuilder alrminfo = new StringBuilder();
			alrminfo.append("\n").append("name:").append(splitPushValues[6]).append("\n")
			.append("channel:").append(splitPushValues[7]).append("\n")
			.append("alarmtype :").append(splitPushValues[8]).append("\n")
			.append("alarmtime:").append(splitPushValues[9]);
			
			AlarmMessage mMessage = new AlarmMessage();
			mMessage.setOrgAlarmInfo(message);
			// Alarm type 1 marks the device format; the 433 parser uses 0 and the prompt parser 2.
			mMessage.setAlarmType(1);
			mMessage.setAlarminfo(alrminfo.toString());
			mMessage.setCompanyID(splitPushValues[0]);
			mMessage.setGid(splitPushValues[1]);
			mMessage.setTypeCode(splitPushValues[3]);
			mMessage.setCertificate(splitPushValues[5]);
			mMessage.setDeviceName(splitPushValues[6]);
			mMessage.setChannelId(splitPushValues[7]);
			mMessage.setTypeName(splitPushValues[8]);
			mMessage.setAlarmTime(splitPushValues[9]);
			
			Intent mIntent = new Intent("com.sydefen.service.GPushServices");
			mIntent.setPackage(context.getPackageName());
			mIntent.putExtra("Push_Data", mMessage);
			context.sendBroadcast(mIntent);
			sendNotification(context, mMessage);
		
		}

	}
	//message format:[deviceName]|[channelId]|[typeName]|[alarmTime]|[sensorName]|[gatewayId]
	private void show433Notification(Context context, String message) {
		if(!message.equalsIgnoreCase("")){
			// Here '[' is removed rather than turned into '|', so "[n]|[c]|[t]|[a]|[s]|[g]"
			// becomes "n|c|t|a|s|g" and splits into six fields starting at index 0; the "]["
			// replacement also handles brackets written with no pipe between them.
			String[] messageInformation = message.replace("]|[", "|").replace("][", "|").replace("[", "").replace("]", "")
					.split("\\|");

			StringBuilder alrminfo = new StringBuilder();
			alrminfo.append("\n").append("name:").append(messageInformation[0]).append("\n")
			.append("channel:").append(messageInformation[1]).append("\n")
			.append("alarmtype :").append(messageInformation[2]).append("\n")
			.append("alarmtime:").append(messageInformation[3]);

			AlarmMessage mMessage = new AlarmMessage();
			mMessage.setAlarmType(0);
			mMessage.setOrgAlarmInfo(message);
			mMessage.setAlarminfo(alrminfo.toString());
			mMessage.setDeviceName(messageInformation[0]);
			mMessage.setChannelId(messageInformation[1]);
			mMessage.setTypeName(messageInformation[2]);
			mMessage.setAlarmTime(messageInformation[3]);
			mMessage.setSensorName(messageInformation[4]);
			mMessage.setGatewayId(messageInformation[5]);
			
			Intent mIntent = new Intent("com.sydefen.service.GPushServices");
			mIntent.setPackage(context.getPackageName());
			mIntent.putExtra("Push_Data", mMessage);
			context.sendBroadcast(mIntent);

			sendNotification(context, mMessage);
		}
	}

	private void showPromptNotification(Context context, String message) {
		if (!message.equalsIgnoreCase("")) {

			// Padded so that a prompt of fewer than five fields (or none of its trailing ones) reads them as empty.
			String[] messageInformation = (message + "||||").split("\\|", -1);

			StringBuilder alrminfo = new StringBuilder();
			// For "tok|1" the padded split with limit -1 gives tok, 1 and four empty strings, so
			// message, remark and pemname are empty rather than missing.
			alrminfo.append("\n").append("token:").append(messageInformation[0]).append("\n")
			.append("ptype:").append(messageInformation[1]).append("\n")
			.append("message :").append(messageInformation[2]).append("\n")
			.append("remark:").append(messageInformation[3]).append("\n")
			.append("pemname:").append(messageInformation[4]);

			AlarmMessage mMessage = new AlarmMessage();
			mMessage.setAlarmType(2);
			mMessage.setOrgAlarmInfo(message);
			mMessage.setAlarminfo(alrminfo.toString());
			mMessage.setToken(messageInformation[0]);
			mMessage.setPtype(messageInformation[1]);
			mMessage.setMessage(messageInformation[2]);
			mMessage.setRemark(messageInformation[3]);
			mMessage.setPemname(messageInformation[4]);

			Intent mIntent = new Intent("com.sydefen.service.GPushServices");
			mIntent.setPackage(context.getPackageName());
			mIntent.putExtra("Push_Data", mMessage);
			context.sendBroadcast(mIntent);

			sendNotification(context, mMessage);
		}
	}

	/**
	 * Create and show a simple notification containing the received GCM message.
	 *
	 * @param message GCM message received.
	 */
	private void sendNotification(Context context, AlarmMessage message) {
		Intent intentNotification = new Intent();
		intentNotification.putExtra("Push_Data", message);
		// 默认Activity
		intentNotification
				.setClassName(context, "com.jaldezo.ltpushtest.Push2Activity");

		// FLAG_ACTIVITY_NEW_TASK is required because a receiver's context has no activity task to
		// start into.
		intentNotification.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);

		// The activity opens right away, not only when the notification is tapped.
		context.startActivity(intentNotification);
		// Request code 0 with FLAG_UPDATE_CURRENT replaces the extras of an existing matching
		// pending intent, so a tap opens the latest message; FLAG_ONE_SHOT lets it fire only once.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
				intentNotification, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		Uri defaultSoundUri = RingtoneManager
				.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		// The text shows the prompt message when it is non-null, otherwise the alarm summary with
		// its leading newline trimmed.
		NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(
				context).setSmallIcon(R.mipmap.ic_stat_ic_notification)
				.setContentTitle("GCM Message")
				.setContentText(message.getMessage() != null ? message.getMessage() : message.getAlarminfo().trim()).setAutoCancel(true)
				.setSound(defaultSoundUri).setContentIntent(pendingIntent);

		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		// A fixed ID of 0 makes each new alarm replace the previous notification instead of
		// stacking.
		notificationManager.notify(
				0/* ID of notification */, notificationBuilder.build());
	}
}
