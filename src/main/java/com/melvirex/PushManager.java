/*
 * Wraps one push SDK singleton behind static methods: initPushSDK configures it, registers a
 * status listener and initialises it with a device token, and every other method delegates to the
 * stored instance. Each of those methods dereferences InstancePushSet, so calling any of them
 * before initPushSDK throws a NullPointerException. The listener reacts to the push service
 * starting by putting it in the foreground with a notification or taking it out, depending on a
 * stored preference.
 */
package com.melvirex;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;

import com.pritevo.mobileeyedoor.humovi.R;
import com.pritevo.mobileeyedoor.plus.LoadingActivity;
import com.dorberio.adapter.EditorKey;
import com.sydefen.LTPushSevices;
import com.sydefen.entity.CompanyVersion;
import com.sydefen.net.BeanCollections;
import com.sydefen.net.INetResponse;
import com.sydefen.service.PushServices;
import com.video.h264.GlobalUtil;

import java.util.List;

public class PushManager {

	/** Set by initPushSDK, which the app's start (AppApplication.onCreate) runs first. */
	private static LTPushSevices InstancePushSet;

	/**
	 * Calling this again fetches the same singleton and reapplies the whole configuration, the
	 * listener and PushInit. The configuration and listener are set before PushInit.
	 */
	public static void initPushSDK(Context context) {

		InstancePushSet = LTPushSevices.getSingleton();
		CompanyVersion version;

		version = CompanyVersion.JALDEZO_PUSH_V1;

		InstancePushSet.setDebugMode(true).setUserDefinedMode(true)
				.setVerifyMode(false, "LTSM")/* 验证模式, 模块名 */
				.startLogSave(context).setCompany(version, "LTSM")/* 发布公司, 模块名 */
		;
		// listener is a static field initialised when the class loads, so it is already non-null
		// here.
		InstancePushSet.setStatusListener(listener);

		String phoneId = Settings.Secure.getString(
				context.getContentResolver(),
				Settings.Secure.ANDROID_ID);

		// The token joins a global prefix and the device's ANDROID_ID with a slash: a prefix P and
		// an id A give P/A.
		String token = GlobalUtil.push_IDPrefix + "/" + phoneId;

		InstancePushSet.PushInit(context, token);

	}

	/**
	 * PushStart and PushSTop forward to the SDK's start and stop actions; both need initPushSDK to
	 * have run.
	 */
	public static void PushStart(Context context) {
		InstancePushSet.ActionStart(context);
	}

	public static void PushSTop(Context context) {
		InstancePushSet.ActionStop(context);
	}

	public static void setPushSever(List<BeanCollections.DeviceBean> deviceList,
			INetResponse response) {
		InstancePushSet.setPushSever(deviceList, response);
	}

	public static void openPushSever(BeanCollections.DeviceBean deviceBean,
			INetResponse response) {
		InstancePushSet.openDevicePushSever(deviceBean, response);

	}

	public static void closePushSever(BeanCollections.DeviceBean deviceBean,
			INetResponse response) {
		InstancePushSet.closeDevicePushSever(deviceBean, response);
	}

	public static void addNewConnection(String host, int port) {
		InstancePushSet.AddNewConnection(host, port);
	}

	public static String getStatus(Intent intent) {
		return InstancePushSet.getStatusMessage(intent);
	}

	/**
	 * The SDK calls this with the push service as the context. The casts to Service below throw
	 * ClassCastException if any other kind of Context arrives.
	 */
	private static PushServices.ServiceStatusListener listener = new PushServices.ServiceStatusListener() {

		@Override
		public void onStart(Context context) {

			SharedPreferences mSharedPreferences = context
					.getSharedPreferences("sharefile",
							Context.MODE_PRIVATE);
			// A missing preference counts as true, so the notification shows until the stored
			// value is set to false.
			boolean noti_show = mSharedPreferences.getBoolean(
					EditorKey.NOTI_SHOW, true);
			if (noti_show) {
				Intent i;
				PendingIntent pi;
				Notification notification;
				String info;
				info = context.getResources().getString(R.string.wait_for_calling);
				i = new Intent(context, LoadingActivity.class);
				i.setAction("android.intent.action.MAIN");
				i.addCategory("android.intent.category.LAUNCHER");
				// FLAG_IMMUTABLE declares the intent unchangeable by other apps, and recent
				// Android versions require every PendingIntent to declare its mutability. Request
				// code 0 means a later call with an equal intent reuses this PendingIntent.
				pi = PendingIntent.getActivity(context, 0, i, PendingIntent.FLAG_IMMUTABLE);
				// The foreground path shows this notification under the fixed id 10001. The else
				// path calls stopForeground(true), which also removes a notification shown
				// earlier.
				notification = new NotificationCompat.Builder(context)
						.setTicker(info)
						.setContentTitle(context.getResources().getString(R.string.app_name))
						.setContentText(info)
						.setSmallIcon(R.drawable.soft_icon).setContentIntent(pi)
						.build();
				((Service) context).startForeground(10001, notification);
			} else
				((Service) context).stopForeground(true);
		}

	};
}
