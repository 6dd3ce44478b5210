package com.pritevo;

import android.net.wifi.WifiManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWifiManager;

/** Robolectric's multicast lock has no binder, which the lock's toString reads; the start logs it. */
@Implements(WifiManager.MulticastLock.class)
public class MulticastLockShadow extends ShadowWifiManager.ShadowMulticastLock {
	@Implementation
	public String toString() {
		return "MulticastLock";
	}
}
