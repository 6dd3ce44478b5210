package com.sydefen.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Saves the push SDK's status log: appends each status line that PushServices and LogUtil
 * broadcast to push_log.txt in the app's files. It also starts PushServices again when that one
 * went down without being stopped, as PushServices does for it.
 */
public class LogService extends Service {
	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (PushServices.PUSHSERVICE_BROCAST_LOOK_PUSHSERVICE.equals(intent.getAction())) {
				PushServices.actionStart(context);
			} else if (intent.hasExtra("LOG_STATUS")) {
				try (FileWriter out = new FileWriter(new File(getFilesDir(), "push_log.txt"), true)) {
					out.write(intent.getStringExtra("LOG_STATUS") + "\n");
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		IntentFilter filter = new IntentFilter(PushServices.BD_ACTION_STATUS);
		filter.addAction(PushServices.PUSHSERVICE_BROCAST_LOOK_PUSHSERVICE);
		registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(receiver);
		sendBroadcast(new Intent(PushServices.PUSHSERVICE_BROCAST_LOOK_LOGSERVICE).setPackage(getPackageName()));
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
