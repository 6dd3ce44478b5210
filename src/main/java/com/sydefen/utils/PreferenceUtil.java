/*
 * Reads and writes key/value settings in the private SharedPreferences file named by FILE. Every
 * call opens that file by name through prefs, so all methods share one store. Writes use commit,
 * which writes synchronously and returns whether it succeeded; only putBoolean passes that result
 * on.
 */
package com.sydefen.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

/** The push SDK's own preferences: what PushInit stores for PushServices to read. */
public class PreferenceUtil {
	private static final String FILE = "lt_push";

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
	}

	public static String getString(Context context, String key, String defValue) {
		return prefs(context).getString(key, defValue);
	}

	public static void putString(Context context, String key, String value) {
		prefs(context).edit().putString(key, value).commit();
	}

	public static boolean getBoolean(Context context, String key, boolean defValue) {
		return prefs(context).getBoolean(key, defValue);
	}

	/** Returns whether the value was written. */
	public static boolean putBoolean(Context context, String key, boolean value) {
		return prefs(context).edit().putBoolean(key, value).commit();
	}

	/** A copy, which the caller may change. */
	public static Set<String> getSetList(Context context, String key, Set<String> defValue) {
		// Returns a new HashSet, since the set from getStringSet must not be changed. With no
		// stored value the default is copied instead, so a null default throws
		// NullPointerException.
		return new HashSet<String>(prefs(context).getStringSet(key, defValue));
	}

	public static void putSetList(Context context, String key, Set<String> value) {
		prefs(context).edit().putStringSet(key, value).commit();
	}
}
