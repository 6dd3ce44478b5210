/*
 * Drives the device Wi-Fi setup screens under Robolectric, with DoorDevices acting as the devices.
 * It covers four routes: the access-point route from the main screen through steps 1 and 2 into
 * WifiConfigActivity and on to the add screen, and the same config screen opened from a stored
 * device's edit screen. It also covers the manual step reading the GID from the SSID, and smart
 * link, both succeeding and failing. Each test calls start first to name the devices, then opens
 * screens. Threads are waited on by polling with the main looper idled. @Before puts the phone on
 * "Home"; @After clears the system properties and the static smart link flag.
 */
package com.pritevo.mobileeyedoor.plus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.mediatek.elian.SmarkLinkConfigActivity;
import com.mediatek.elian.SmartLinkPromtActivity;
import com.pritevo.AppTestBase;
import com.pritevo.mobileeyedoor.humovi.R;
import com.sydefen.comm.UpdataStatus;
import com.video.h264.GlobalUtil;

import common.device.EyeDeviceManager;
import doordevice.DoorDevices;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import androidx.test.platform.app.InstrumentationRegistry;

/** Jobs 22-23: the device's Wi-Fi set up through the device's own network, and by smart link. */
public class WifiSetupTest extends AppTestBase {
	private Context app;
	private WifiManager wifi;
	/**
	 * Network id of "Home", used to check that the phone returns to it after setup.
	 */
	private int homeId;

	/** The phone is on its "Home" Wi-Fi; the device stand-in answers the LAN search. */
	@Before
	public void phoneOnHomeWifi() {
		app = RuntimeEnvironment.getApplication();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Reports a connected Wi-Fi network, so the app treats the phone as online.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		WifiConfiguration home = new WifiConfiguration();
		// Configured SSIDs carry their quotes, as Android stores them.
		home.SSID = "\"Home\"";
		homeId = wifi.addNetwork(home);
		joinHome();
		scan("Home");
		DoorDevices.serveLanSearch();
	}

	/** The devices that exist, those not on a network yet, and the store loaded as the app's start does. */
	private void start(String all, String noWifi) {
		// Both values are comma-separated GIDs, as in "hu0023old,hu0023new"; they are set before
		// DoorDevices.reset and the store load that follow.
		System.setProperty("door.devices", all);
		System.setProperty("door.devices.nowifi", noWifi);
		DoorDevices.reset();
		EyeDeviceManager.getInstance().setContext(app);
		EyeDeviceManager.getInstance().loadStoreAll();
	}

	/** Robolectric hands out one WifiInfo and changes it; a phone gives a new one per connection. */
	private void joinHome() {
		shadowOf(wifi).setConnectionInfo(ShadowWifiInfo.newInstance());
		// Enabling with the others disabled, then reconnecting, makes Home the connection the app
		// reads.
		wifi.enableNetwork(homeId, true);
		wifi.reconnect();
	}

	@After
	public void asGiven() {
		// The flag is static, so without this reset smart link would stay on for later tests.
		GlobalUtil.HAS_SMARTLINK = false;
		System.clearProperty("door.devices");
		System.clearProperty("door.devices.nowifi");
		// Set only by the refused-config test; cleared here as well, in case that test fails
		// before clearing it.
		System.clearProperty("door.wifi.scan");
	}

	private void scan(String... ssids) {
		ScanResult[] results = new ScanResult[ssids.length];
		for (int i = 0; i < ssids.length; i++)
			results[i] = ShadowScanResult.newInstance(ssids[i], "02:00:00:00:00:0" + i, "[WPA2-PSK-CCMP][ESS]", -40, 2412);
		shadowOf(wifi).setScanResults(Arrays.asList(results));
	}

	private String text(int id) {
		return app.getString(id);
	}

	private static <T extends Activity> T open(Class<T> type, Activity from) {
		// Reading the next started intent consumes it, and the activity is built from that same
		// intent, so its extras reach the new screen.
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(type, next).setup().get();
	}

	private interface Until {
		boolean met();
	}

	/**
	 * Runs the main looper while the app's threads and the device work, until the condition holds
	 * (10 s at most), and a moment more for what those threads post right after it.
	 */
	private static void await(Until until) throws InterruptedException {
		// 200 rounds of 50 ms give the 10 s limit, idling the looper each round so posted work
		// runs.
		for (int i = 0; i < 200 && !until.met(); i++) {
			Thread.sleep(50);
			idle();
		}
		assertTrue(until.met());
		Thread.sleep(100);
		idle();
	}

	/** Picks the device's second network, types its password and applies; returns the answer's dialog. */
	private static AlertDialog configure(WifiConfigActivity config, String password) throws InterruptedException {
		ListView networks = config.findViewById(R.id.listview);
		await(() -> networks.getAdapter() != null);
		// DoorDevices reports two networks, and index 1 is "Office", as the asserts after
		// configuring show.
		assertEquals(2, networks.getCount());
		int shown = apply(networks, password);
		await(() -> answer(shown) != null);
		return answer(shown);
	}

	/** Picks the device's second network, types its password and applies; returns the dialogs shown until then. */
	private static int apply(ListView networks, String password) {
		// With 3 dialogs already shown, shown is 4; the tap's password dialog sits at index 3, and
		// the answer is searched from index 4.
		int shown = ShadowDialog.getShownDialogs().size() + 1;
		networks.performItemClick(null, 1, 1);
		// the dialog the tap showed: the add screen below may show its own after it
		AlertDialog ask = (AlertDialog) ShadowDialog.getShownDialogs().get(shown - 1);
		((EditText) ask.findViewById(R.id.set_passworld)).setText(password);
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		return shown;
	}

	/** The first dialog with a title shown after the given number (the add screen below shows its own). */
	private static AlertDialog answer(int shown) {
		idle();
		List<Dialog> all = ShadowDialog.getShownDialogs();
		// Starting at shown skips the password dialog and all earlier ones; the title test skips
		// the untitled dialog the add screen shows.
		for (int i = shown; i < all.size(); i++) {
			if (all.get(i) instanceof AlertDialog && shadowOf((AlertDialog) all.get(i)).getTitle().length() > 0)
				return (AlertDialog) all.get(i);
		}
		return null;
	}

	/** The main screen's add button, then "Wi-Fi setup". */
	private MainActivity addDeviceByWifi() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.bt_frameshow_ptz_layout_add_device).performClick();
		shadowOf(dialog()).clickOnItem(1);
		return main;
	}

	@Test
	public void job22ApSetupGivesTheNewDeviceTheNetworkThenAddsIt() throws Exception {
		// The new device exists but has no network yet, so it puts up its own setup network.
		start("hu0022newd", "hu0022newd");
		WifiStep1Activity step1 = open(WifiStep1Activity.class, addDeviceByWifi());
		step1.findViewById(R.id.nextstep_button).performClick();
		WifiStep2Activity step2 = open(WifiStep2Activity.class, step1);
		TextView tip = step2.findViewById(R.id.title);

		// Still on Home, Next can't reach the device's network: the screen shows an error toast
		// and keeps saying it is connecting.
		step2.findViewById(R.id.nextstep_button).performClick();
		assertEquals(text(R.string.connect_ap_err), ShadowToast.getTextOfLatestToast());
		assertEquals(text(R.string.connecting_device), tip.getText().toString());
		// A fresh WifiInfo, and a scan that now also lists the device's network named after its
		// GID.
		joinHome();
		scan("Home", "IPDoor_hu0022newd");
		await(() -> wifi.getConnectionInfo().getSSID().contains("IPDoor_hu0022newd"));
		// Step 2 updates its title on the connectivity broadcast, so this stands in for the system
		// telling it of the change.
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		idle();
		assertEquals(text(R.string.connect_device_succ), tip.getText().toString());
		step2.findViewById(R.id.nextstep_button).performClick();

		Intent toConfig = shadowOf(step2).getNextStartedActivity();
		// Step 2 passes on the GID taken from the device's SSID.
		assertEquals("hu0022newd", toConfig.getStringExtra("GID"));
		ActivityController<WifiConfigActivity> controller = Robolectric.buildActivity(WifiConfigActivity.class, toConfig).setup();
		WifiConfigActivity config = controller.get();
		// Confirming the success dialog both sends the network to the device and opens the add
		// screen.
		configure(config, "office-key").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals("Office", DoorDevices.find("hu0022newd").wifi());
		assertEquals("office-key", DoorDevices.find("hu0022newd").wifiPassword());
		idle();
		SydeFenAddActivity add = open(SydeFenAddActivity.class, config);
		assertEquals("hu0022newd", ((EditText) add.findViewById(R.id.set_uid)).getText().toString());
		// Destroying the config screen puts the phone back on its earlier Home network.
		controller.destroy();
		assertEquals(homeId, wifi.getConnectionInfo().getNetworkId());
	}

	@Test
	public void job22AKnownDeviceGetsTheNetworkFromItsEditScreenWhichThenCloses() throws Exception {
		// Stored under the name "porch", which the edit screen is opened with through the
		// "current" extra.
		storeDevice("porch", "hu0022know", "888888");
		start("hu0022know", "");
		Intent edit = new Intent(app, SydeFenAddActivity.class).putExtra("current", "porch");
		SydeFenAddActivity add = Robolectric.buildActivity(SydeFenAddActivity.class, edit).setup().get();
		add.findViewById(R.id.settings_wifi_btn).performClick();
		WifiConfigActivity config = open(WifiConfigActivity.class, add);
		AlertDialog done = configure(config, "new-key");
		assertEquals("new-key", DoorDevices.find("hu0022know").wifiPassword());
		assertEquals(text(R.string.wifi_config_succ), shadowOf(done).getTitle().toString());
		// On the edit-screen route, confirming the answer closes the config screen rather than
		// opening the add screen.
		done.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(config.isFinishing());
	}

	@Test
	public void job22TheManualStepReadsTheGidOfAnIPDeviceNetwork() {
		WifiConfiguration ap = new WifiConfiguration();
		// The GID is the part after the "IPDevice_" prefix; this test needs no devices, so it
		// skips start.
		ap.SSID = "\"IPDevice_hu0035man\"";
		shadowOf(wifi).setConnectionInfo(ShadowWifiInfo.newInstance());
		wifi.enableNetwork(wifi.addNetwork(ap), true);
		wifi.reconnect();
		WifiStep3Activity step3 = Robolectric.buildActivity(WifiStep3Activity.class).setup().get();
		step3.findViewById(R.id.nextstep_button).performClick();
		assertEquals("hu0035man", shadowOf(step3).getNextStartedActivity().getStringExtra("GID"));
	}

	@Test
	public void job22ARefusedConfigIsToldAndAnAnswerAfterLeavingShowsNothing() throws Exception {
		start("hu0034new", "hu0034new");
		Intent intent = new Intent(app, WifiConfigActivity.class).putExtra("GID", "hu0034new");
		WifiConfigActivity config = Robolectric.buildActivity(WifiConfigActivity.class, intent).setup().get();
		ListView networks = config.findViewById(R.id.listview);
		await(() -> networks.getAdapter() != null);
		// Index 1 no longer exists for the device, so the apply is refused.
		System.setProperty("door.wifi.scan", "HomeNet:90"); // the device no longer sees the second network
		// Clearing the toasts makes the wait below see only a toast from this apply.
		ShadowToast.reset();
		apply(networks, "key");
		await(() -> ShadowToast.getLatestToast() != null);
		assertEquals(text(R.string.wifi_config_fail), ShadowToast.getTextOfLatestToast());

		System.clearProperty("door.wifi.scan");
		// With the scan back to normal, this apply succeeds; shown marks where its answer would
		// appear.
		int shown = apply(networks, "key");
		config.finish(); // the user leaves before the device's answer
		// The device taking "Office" proves the request went through, yet no titled dialog may
		// appear for the finished screen.
		await(() -> "Office".equals(DoorDevices.find("hu0034new").wifi()));
		assertNull(answer(shown));
	}

	/** The device list's add button, "Wi-Fi setup" (smart link when the build has it), the prompt's Next. */
	private SmarkLinkConfigActivity smartLink() throws InterruptedException {
		// With the flag on, "Wi-Fi setup" opens the smart link prompt instead of the access-point
		// steps.
		GlobalUtil.HAS_SMARTLINK = true;
		DeviceListActivity list = Robolectric.buildActivity(DeviceListActivity.class).setup().get();
		list.findViewById(R.id.addButton).performClick();
		shadowOf(dialog()).clickOnItem(1);
		SmartLinkPromtActivity prompt = open(SmartLinkPromtActivity.class, list);
		prompt.findViewById(R.id.nextstep_button).performClick();
		SmarkLinkConfigActivity config = open(SmarkLinkConfigActivity.class, prompt);
		// The SSID field is filled in from the phone's current Wi-Fi.
		assertEquals("Home", ((EditText) config.findViewById(R.id.id_edit_ssid)).getText().toString());
		// the devices already on the network answer the first search, which ends with its prompt (6 s)
		await(() -> UpdataStatus.UID_NUM > 0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		ListView known = config.findViewById(R.id.uid_config_suc_list);
		// Only the device that already has Wi-Fi answered the first search.
		assertEquals(1, known.getCount());
		assertEquals("hu0023old", known.getItemAtPosition(0));
		return config;
	}

	@Test
	public void job23SmartLinkHandsTheNetworkToTheNewDeviceAndAddsIt() throws Exception {
		// Two devices exist; only hu0023new lacks Wi-Fi, so smart link should add that one.
		start("hu0023old,hu0023new", "hu0023new");
		SmarkLinkConfigActivity config = smartLink();
		((EditText) config.findViewById(R.id.edit_pass)).setText("home-key");
		config.findViewById(R.id.btn_airkey_start).performClick();
		// The device holds the network right after the tap, before any waiting.
		assertEquals("Home", DoorDevices.find("hu0023new").wifi());
		assertEquals("home-key", DoorDevices.find("hu0023new").wifiPassword());
		await(() -> shadowOf(config).peekNextStartedActivity() != null);
		SydeFenAddActivity add = open(SydeFenAddActivity.class, config);
		assertEquals("hu0023new", ((EditText) add.findViewById(R.id.set_uid)).getText().toString());
		// The add screen opens once and the config screen finishes; 61 s of looper time then shows
		// that no later timer opens another.
		assertTrue(config.isFinishing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		assertNull("the add screen opens once", shadowOf(config).getNextStartedActivity());
	}

	@Test
	public void smartLinkWithNoNewDeviceFailsAndOffersTheApSetup() throws Exception {
		storeDevice("porch", "hu0023old", "888888");
		start("hu0023old", "");
		SmarkLinkConfigActivity config = smartLink();
		// A pause and resume must keep the found list and leave the screen open.
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(config);
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(config);
		assertEquals(1, ((ListView) config.findViewById(R.id.uid_config_suc_list)).getCount());
		assertFalse(config.isFinishing());
		// With no device lacking Wi-Fi, only the old device answers the search after the start.
		config.findViewById(R.id.btn_airkey_start).performClick();
		idle();
		await(() -> UpdataStatus.UID_NUM > 0);
		// The 60 s of looper time let smart link run out without a new device, which brings up the
		// failure dialog.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		AlertDialog failed = dialog();
		assertEquals(text(R.string.label_smarklink_failed), shadowOf(failed).getMessage().toString());
		// Confirming the failure dialog offers the access-point route, starting at step 1.
		failed.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		open(WifiStep1Activity.class, config);
	}
}
