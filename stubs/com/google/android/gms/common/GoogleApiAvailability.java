// Stands for Google Play services (not served): this machine has no Play services.
package com.google.android.gms.common;

import android.content.Context;

public class GoogleApiAvailability {
	private static final GoogleApiAvailability instance = new GoogleApiAvailability();

	public static GoogleApiAvailability getInstance() {
		return instance;
	}

	public int isGooglePlayServicesAvailable(Context context) {
		return ConnectionResult.SERVICE_MISSING;
	}

	/** Nothing can be installed here, so no error is one the user can resolve. */
	public boolean isUserResolvableError(int errorCode) {
		return false;
	}
}
