package com.sydefen.comm;

import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.List;

/**
 * Finds and joins the access point a door device opens for its setup ("IPDoor_" or "IPDevice_"
 * followed by its GID), and joins an earlier network again, through Android's WifiManager.
 */
public class WifiConnect {

	public enum WifiCipherType {
		WIFICIPHER_NOPASS
	}

	private static final String[] DEVICE_MARKS = { "IPDoor_", "IPDevice_" };

	private WifiManager wifiManager;

	public WifiConnect(WifiManager wifiManager) {
		this.wifiManager = wifiManager;
	}

	public WifiInfo getNowWifiConnect() {
		return wifiManager.getConnectionInfo();
	}

	public boolean startScan() {
		return wifiManager.startScan();
	}

	/** The SSID of the strongest device AP in the last scan, or null if the scan saw none. */
	public String findDevice() {
		List<ScanResult> results = wifiManager.getScanResults();
		ScanResult found = null;
		if (results != null) {
			for (ScanResult result : results) {
				if (isDeviceSSID(result.SSID) && (found == null || result.level > found.level)) {
					found = result;
				}
			}
		}
		return found == null ? null : found.SSID;
	}

	// A mark with at least one character of GID after it.
	private boolean isDeviceSSID(String ssid) {
		if (ssid == null) {
			return false;
		}
		for (String mark : DEVICE_MARKS) {
			if (ssid.length() > mark.length() && ssid.startsWith(mark)) {
				return true;
			}
		}
		return false;
	}

	/** Joins the open network ssid, reusing its stored configuration if there is one. */
	public boolean Connect(String ssid, String password, WifiCipherType type) {
		String quoted = "\"" + ssid + "\"";
		int networkId = -1;
		List<WifiConfiguration> configs = wifiManager.getConfiguredNetworks();
		if (configs != null) {
			for (WifiConfiguration config : configs) {
				if (quoted.equals(config.SSID)) {
					networkId = config.networkId;
					break;
				}
			}
		}
		if (networkId == -1) {
			WifiConfiguration config = new WifiConfiguration();
			config.SSID = quoted;
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
			networkId = wifiManager.addNetwork(config);
		}
		return networkId != -1 && Connect(networkId);
	}

	/** Joins the stored network networkId. */
	public boolean Connect(int networkId) {
		return wifiManager.enableNetwork(networkId, true) && wifiManager.reconnect();
	}
}
