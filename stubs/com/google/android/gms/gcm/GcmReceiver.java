// Stands for Google Play services (not served): passes a received GCM message on to the app's GcmListenerService.
package com.google.android.gms.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GcmReceiver extends BroadcastReceiver {
	static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

	@Override
	public void onReceive(Context context, Intent intent) {
		Intent message = new Intent(ACTION_RECEIVE);
		message.setPackage(context.getPackageName());
		if (intent.getExtras() != null)
			message.putExtras(intent.getExtras());
		context.startService(message);
	}
}
