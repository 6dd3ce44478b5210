package com.dorberio.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.AppApplication;

/**
 * The software settings of SoftSettingActivity, kept in the preferences file "softsetting".
 * getParam_System gives them in this order: [0] single view (else four), [1] real-time
 * receiving (else quality), [2] autoplay, [3] home play mode (else out), [4] original video
 * style (else covered).
 */
public class SoftSettingDB {
	private static final String FILE = "softsetting";
	private static final String[] KEYS = { "singleview", "realtime", "autoplay", "playhome", "original" };
	private static final boolean[] DEFAULTS = { true, true, false, true, true };

	public static boolean[] getParam_System(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
		boolean[] param = new boolean[KEYS.length];
		for (int i = 0; i < KEYS.length; i++) {
			param[i] = prefs.getBoolean(KEYS[i], DEFAULTS[i]);
		}
		return param;
	}

	/** Stores one setting; index as in getParam_System. */
	public static void setParam_System(Context context, int index, boolean value) {
		context.getSharedPreferences(FILE, Context.MODE_PRIVATE).edit()
				.putBoolean(KEYS[index], value).commit();
	}

	/** The type of the connected network (ConnectivityManager.TYPE_WIFI is 1), -1 for none. */
	public static int getCurrentNetType() {
		ConnectivityManager cm = (ConnectivityManager) AppApplication.getAppInstance()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return -1;
		}
		return info.getType();
	}
}
