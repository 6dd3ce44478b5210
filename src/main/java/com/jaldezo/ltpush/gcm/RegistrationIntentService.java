/*
 * Runs on IntentService's worker thread, so the blocking token fetch stays off the main thread.
 * The result goes out two ways: a flag in the default shared preferences and the local broadcast.
 * The broadcast is sent whether or not the fetch succeeded.
 */
package com.jaldezo.ltpush.gcm;

import android.app.IntentService;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.android.gms.iid.InstanceID;

/**
 * Gets this app's GCM token and tells LTGcmPush through the local "registrationComplete"
 * broadcast: sentTokenToServer says whether it worked, the "TOKEN" extra holds the token.
 */
public class RegistrationIntentService extends IntentService {
	private static final String TAG = "RegIntentService";
	private static final String SENDER_ID = "54254603689";

	public RegistrationIntentService() {
		super(TAG);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Intent registrationComplete = new Intent(QuickstartPreferences.REGISTRATION_COMPLETE);
		try {
			// Blocks while the token is fetched for this sender; any exception goes to the catch
			// below.
			String token = InstanceID.getInstance(this).getToken(SENDER_ID, "GCM", null);
			Log.i(TAG, "GCM Registration Token: " + token);
			registrationComplete.putExtra("TOKEN", token);
			PreferenceManager.getDefaultSharedPreferences(this).edit()
					.putBoolean(QuickstartPreferences.SENT_TOKEN_TO_SERVER, true).apply();
		} catch (Exception e) {
			Log.d(TAG, "Failed to complete token refresh", e);
			PreferenceManager.getDefaultSharedPreferences(this).edit()
					.putBoolean(QuickstartPreferences.SENT_TOKEN_TO_SERVER, false).apply();
		}
		// On failure the broadcast carries no TOKEN extra, so a receiver tells failure by the
		// missing extra or the preference flag.
		LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);
	}
}
