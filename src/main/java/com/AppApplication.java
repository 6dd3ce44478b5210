package com;

import android.app.Activity;
import android.app.Application;

import com.melvirex.PushManager;
import com.scott.crash.CrashHandler;

import common.device.EyeDeviceManager;

import java.util.LinkedList;

/** The application: keeps the open activities so that the app can close them all at once. */
public class AppApplication extends Application {
	private static AppApplication instance;
	private final LinkedList<Activity> activities = new LinkedList<Activity>();

	public static AppApplication getAppInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		CrashHandler.getInstance().init();
		// a process the push service starts opens the main screen without the loading screen
		EyeDeviceManager.getInstance().setContext(this);
		PushManager.initPushSDK(this);
		PushManager.PushStart(this);
	}

	public void addActivity(Activity activity) {
		activities.remove(activity);
		activities.add(activity);
	}

	public void finishAllActivity() {
		for (Activity activity : activities) {
			if (!activity.isFinishing())
				activity.finish();
		}
		activities.clear();
	}
}
