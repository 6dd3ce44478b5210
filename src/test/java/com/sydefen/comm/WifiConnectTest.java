/*
 * Drives WifiConnect against Robolectric's WifiManager. The test checks which scan result
 * findDevice picks as the device network. It then joins a saved network by id and the device
 * network by SSID with no password, and returns to the saved network. Scan results are set on the
 * shadow before each findDevice call.
 */
package com.sydefen.comm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowScanResult;

/** WifiConnect picks the device's setup network from a scan, joins it and joins the old one again. */
@RunWith(RobolectricTestRunner.class)
public class WifiConnectTest {

	private static ScanResult ap(String ssid, int level) {
		return ShadowScanResult.newInstance(ssid, "00:11:22:33:44:55", "[ESS]", level, 2412);
	}

	@Test
	public void findsJoinsAndLeavesTheDeviceNetwork() {
		WifiManager manager = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
		WifiConnect wifiCon = new WifiConnect(manager);

		shadowOf(manager).setScanResults(Arrays.asList(ap("Home", -30), ap("IPDoor_", -10)));
		// A bare "IPDoor_" with nothing after the prefix does not count as a device network.
		assertNull(wifiCon.findDevice());

		shadowOf(manager).setScanResults(Arrays.asList(ap("Home", -30), ap("IPDoor_", -10),
				ap("IPDoor_FAR1", -80), ap("IPDevice_NEAR2", -50), ap("xIPDoor_X", -20)));
		// Of the names that start with a device prefix, the one at -50 beats the one at -80;
		// "xIPDoor_X" is ignored despite its -20, because it doesn't start with a prefix.
		assertEquals("IPDevice_NEAR2", wifiCon.findDevice());

		WifiConfiguration home = new WifiConfiguration();
		home.SSID = "\"Home\"";
		int homeId = manager.addNetwork(home);
		assertTrue(wifiCon.Connect(homeId));
		assertTrue(wifiCon.getNowWifiConnect().getSSID().contains("Home"));

		assertTrue(wifiCon.Connect("IPDevice_NEAR2", "", WifiConnect.WifiCipherType.WIFICIPHER_NOPASS));
		// Joining the same SSID twice leaves two configured networks, Home and the device, with no
		// duplicate entry.
		assertTrue(wifiCon.Connect("IPDevice_NEAR2", "", WifiConnect.WifiCipherType.WIFICIPHER_NOPASS));
		assertEquals(2, manager.getConfiguredNetworks().size());
		assertTrue(wifiCon.getNowWifiConnect().getSSID().contains("IPDevice_NEAR2"));

		// Rejoining by id is how the phone returns to its earlier network.
		assertTrue(wifiCon.Connect(homeId));
		assertEquals(homeId, wifiCon.getNowWifiConnect().getNetworkId());
	}
}
