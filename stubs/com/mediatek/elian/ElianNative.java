// Stand-in for MediaTek's Elian smart connection library (native, can't be had): hands the Wi-Fi name and password to the door device stand-in.
package com.mediatek.elian;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ElianNative {

	/** A device waiting for its Wi-Fi settings (the door device stand-in registers one). */
	public interface SmartConnectionListener {
		void onSmartConnection(String ssid, String password, String custom, byte authMode);
	}

	private static final List<SmartConnectionListener> listeners = new CopyOnWriteArrayList<SmartConnectionListener>();

	public static void addSmartConnectionListener(SmartConnectionListener listener) {
		listeners.add(listener);
	}

	public static boolean LoadLib() {
		return true;
	}

	public int InitSmartConnection(String target, int sendV1, int sendV4) {
		return 0;
	}

	public int StartSmartConnection(String ssid, String password, String custom, byte authMode) {
		for (SmartConnectionListener listener : listeners) {
			listener.onSmartConnection(ssid, password, custom, authMode);
		}
		return 0;
	}

	public int StopSmartConnection() {
		return 0;
	}
}
