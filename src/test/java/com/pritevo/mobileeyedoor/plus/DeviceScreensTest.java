/*
 * Walks the device screens as a user would: the device list, its add dialog, the add and edit
 * screen, the QR scan result and the LAN search. Each test checks toasts, visible views, the rows
 * shown and what the device store and the lock preferences hold afterwards. Devices are stored
 * through AppTestBase, screens are built with Robolectric, and the main looper is turned by hand,
 * so a screen's background work is seen only after idle() or a bounded poll.
 */
package com.pritevo.mobileeyedoor.plus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pritevo.AppTestBase;
import com.pritevo.mobileeyedoor.humovi.R;
import com.zxing.activity.CaptureActivity;

import common.device.EyeDeviceInfo;
import common.device.EyeDeviceManager;
import doordevice.DoorDevices;

import java.lang.reflect.Field;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** Jobs 4-9: the device list, the add/edit screen, the QR screen and the LAN search. */
public class DeviceScreensTest extends AppTestBase {
	private Context app;

	@Before
	public void startApp() {
		app = RuntimeEnvironment.getApplication();
		// as the app's start does
		EyeDeviceManager.getInstance().setContext(app);
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** Clicks save and returns the toast it shows. */
	private static String save(Activity a) {
		// Resetting first makes a save that shows no toast return null instead of an earlier
		// toast.
		ShadowToast.reset();
		a.findViewById(R.id.save_dele).performClick();
		idle();
		return ShadowToast.getTextOfLatestToast();
	}

	private String text(int id) {
		return app.getString(id);
	}

	/** The device list, with the stored devices loaded as after a restart. */
	private DeviceListActivity list(Intent intent) throws Exception {
		// restart() leaves a new manager with no context; setting it here lets the list load the
		// store.
		EyeDeviceManager.getInstance().setContext(app);
		DeviceListActivity list = Robolectric.buildActivity(DeviceListActivity.class, intent).setup().get();
		list.updataDeviceList();
		idle();
		return list;
	}

	/** The add screen as the list's add button opens it: add a device, then the given add type. */
	private SydeFenAddActivity addFromList(int addType) throws Exception {
		// Item 0 of the first dialog adds a device. In the second dialog, 0 starts the QR scan, 1
		// the manual form and 2 the LAN search.
		DeviceListActivity list = list(null);
		list.findViewById(R.id.addButton).performClick();
		shadowOf(dialog()).clickOnItem(0);
		shadowOf(dialog()).clickOnItem(addType);
		// The started add screen is not run by itself; the test takes its intent and builds the
		// activity from it.
		Intent next = shadowOf(list).getNextStartedActivity();
		return Robolectric.buildActivity(SydeFenAddActivity.class, next).setup().get();
	}

	private SydeFenAddActivity editScreen(String name) {
		Intent intent = new Intent(app, SydeFenAddActivity.class).putExtra("current", name);
		return Robolectric.buildActivity(SydeFenAddActivity.class, intent).setup().get();
	}

	/** Forgets the devices in memory, as a restart of the app does. */
	private static void restart() throws Exception {
		// Unlike AppTestBase's restart, this gives the new instance no context; list() sets it.
		Field instance = EyeDeviceManager.class.getDeclaredField("mInstance");
		instance.setAccessible(true);
		instance.set(null, null);
	}

	private EyeDeviceInfo stored(String name) {
		return EyeDeviceManager.getInstance().getDeviceInfo(name);
	}

	@Test
	public void job4AddByUidIsCheckedStoredAndListedAfterRestart() throws Exception {
		storeDevice("porch", "hu0000aaaa", "888888");
		SydeFenAddActivity add = addFromList(1);
		assertEquals(View.VISIBLE, add.findViewById(R.id.uid_layout).getVisibility());
		assertEquals(View.GONE, add.findViewById(R.id.ip_layout).getVisibility());
		// With one device stored the suggested name is device2; with none, job6 saves as device1.
		assertEquals("device2", ((EditText) add.findViewById(R.id.record_name)).getText().toString());

		// Each save shows the toast of the first check that fails.
		assertEquals(text(R.string.uid_null), save(add));
		type(add, R.id.set_uid, "ab0001");
		assertEquals(text(R.string.uid_prex_limit), save(add));
		type(add, R.id.set_uid, "HU0000AAAA");
		// HU0000AAAA matches the stored hu0000aaaa, so the UID comparison ignores case.
		assertEquals(text(R.string.devicesame), save(add));
		type(add, R.id.record_name, "porch");
		// With both the name porch and the UID taken, the name's duplicate toast shows, so the
		// name is checked first.
		assertEquals(text(R.string.jilucfu), save(add));
		type(add, R.id.record_name, "");
		// An empty name is reported even while the UID is still a duplicate.
		assertEquals(text(R.string.IDS_Error_RecordNameNull), save(add));

		type(add, R.id.record_name, "front");
		type(add, R.id.set_uid, "hu0001abcd");
		type(add, R.id.set_passworld, "123456");
		assertEquals(text(R.string.IDS_SAVE_RECORD), save(add));

		restart();
		ExpandableListView rows = list(null).findViewById(R.id.lvDynamic);
		assertEquals(2, rows.getExpandableListAdapter().getGroupCount());
		// Row 1 is the newer device; porch, stored first, is row 0.
		View row = rows.getExpandableListAdapter().getGroupView(1, false, null, rows);
		assertEquals("front", ((TextView) row.findViewById(R.id.titleText)).getText().toString());
		// The second line shows the UID and the channel count, which is 0 for the device just
		// added.
		assertEquals("hu0001abcd 0 ch", ((TextView) row.findViewById(R.id.content_001)).getText().toString());
		assertEquals("123456", stored("front").getPassword());
	}

	@Test
	public void job5AddByIpAndPort() throws Exception {
		SydeFenAddActivity add = addFromList(1);
		// norm_type switches the form to host and port.
		add.findViewById(R.id.norm_type).performClick();
		assertEquals(View.VISIBLE, add.findViewById(R.id.ip_layout).getVisibility());
		assertEquals(View.GONE, add.findViewById(R.id.uid_layout).getVisibility());
		type(add, R.id.record_name, "gate");
		assertEquals(text(R.string.servernull), save(add));
		type(add, R.id.set_server, "127.0.0.1");
		// A port beyond any valid port number gets portError.
		type(add, R.id.set_port, "99999999999");
		assertEquals(text(R.string.portError), save(add));
		type(add, R.id.set_port, "7001");
		assertEquals(text(R.string.IDS_SAVE_RECORD), save(add));
		assertEquals("127.0.0.1", stored("gate").getHost());
		assertEquals(7001, stored("gate").getPort());
		// A host-and-port device is stored with an empty UID.
		assertEquals("", stored("gate").getUID());

		SydeFenAddActivity again = addFromList(1);
		again.findViewById(R.id.norm_type).performClick();
		type(again, R.id.set_server, "127.0.0.1");
		type(again, R.id.set_port, "7001");
		// The same host and port as gate, under the suggested name, is refused with jilucontain.
		assertEquals(text(R.string.jilucontain), save(again));
	}

	@Test
	public void job6AddByQrCode() throws Exception {
		SydeFenAddActivity add = addFromList(0);
		Intent scan = shadowOf(add).getNextStartedActivity();
		assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
		// A result of RESULT_FIRST_USER with a UID extra fills the UID field; the save then uses
		// the suggested name device1.
		shadowOf(add).receiveResult(scan, Activity.RESULT_FIRST_USER, new Intent().putExtra("UID", "hu0002qrqr"));
		assertEquals("hu0002qrqr", ((EditText) add.findViewById(R.id.set_uid)).getText().toString());
		assertEquals(text(R.string.IDS_SAVE_RECORD), save(add));
		assertEquals("hu0002qrqr", stored("device1").getUID());

		SydeFenAddActivity cancelled = addFromList(0);
		// A cancelled scan closes the add screen.
		shadowOf(cancelled).receiveResult(shadowOf(cancelled).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
		assertTrue(cancelled.isFinishing());
	}

	@Test
	public void job7LanSearchFindsTheDevicesAndOpensTheAddScreen() throws Exception {
		// Two door devices answer the LAN search, and hu0004lan2 is also stored as hall.
		System.setProperty("door.devices", "hu0003lan1,hu0004lan2");
		DoorDevices.reset();
		DoorDevices.serveLanSearch();
		storeDevice("hall", "hu0004lan2", "888888");
		DeviceListActivity list = lanSearch();
		AddDeviceDialog search = list.addDialog;
		ListView found = search.getSearchDialog().findViewById(R.id.listView1);
		// Replies arrive on another thread, so up to 5 s is given for two rows to appear.
		for (int i = 0; i < 100 && found.getCount() < 2; i++) {
			Thread.sleep(50);
			idle();
		}
		ListAdapter rows = found.getAdapter();
		assertEquals(2, rows.getCount());
		// Reply order is not fixed, so the new device's row is found by its text.
		int fresh = rows.getItem(0).equals("hu0003lan1") ? 0 : 1;
		assertTrue(rows.isEnabled(fresh));
		// The row of the device already stored is disabled.
		assertFalse(rows.isEnabled(1 - fresh));

		found.performItemClick(null, fresh, fresh);
		Intent next = shadowOf(list).getNextStartedActivity();
		search.getSearchDialog().cancel();
		SydeFenAddActivity add = Robolectric.buildActivity(SydeFenAddActivity.class, next).setup().get();
		// The chosen UID is carried into the add screen.
		assertEquals("hu0003lan1", ((EditText) add.findViewById(R.id.set_uid)).getText().toString());
	}

	/** With the phone on Wi-Fi: the device list's add button, "add a device", then the LAN search. */
	private DeviceListActivity lanSearch() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		DeviceListActivity list = list(null);
		list.findViewById(R.id.addButton).performClick();
		shadowOf(dialog()).clickOnItem(0);
		shadowOf(dialog()).clickOnItem(2);
		return list;
	}

	@Test
	public void job7ASearchThatGetsAReplyWithoutADeviceIdStillEnds() throws Exception {
		View bar = lanSearch().addDialog.getSearchDialog().findViewById(R.id.progressBar1);
		byte[] reply = new byte[56]; // 0xA008, 52 bytes, all of them empty
		// The first two bytes make 0xA008 little-endian, the third is the body length 52, and the
		// rest stay zero.
		reply[0] = 0x08;
		reply[1] = (byte) 0xA0;
		reply[2] = 52;
		try (DatagramSocket s = new DatagramSocket()) {
			for (int i = 0; i < 10; i++) {
				Thread.sleep(100);
				s.send(new DatagramPacket(reply, 56, InetAddress.getLoopbackAddress(), 23456));
			}
		}
		// Polls for up to 20 s, longer than the search's own limit.
		for (int i = 0; i < 200 && bar.getVisibility() == View.VISIBLE; i++) {
			Thread.sleep(100);
			idle();
		}
		assertEquals("the search ends at its 15 s", View.GONE, bar.getVisibility());
	}

	@Test
	public void job8DeviceListOpensDevicesAndHidesTheTip() throws Exception {
		storeDevice("porch", "hu0005list", "888888");
		DeviceListActivity list = list(null);
		// Hiding the tip is kept: a second list built right after also starts with it hidden.
		list.findViewById(R.id.id_btn_delte_notify_promt).performClick();
		assertEquals(View.GONE, list.findViewById(R.id.id_layout_notify_promt).getVisibility());
		assertEquals(View.GONE, list(null).findViewById(R.id.id_layout_notify_promt).getVisibility());

		ExpandableListView rows = list.findViewById(R.id.lvDynamic);
		// A row's button opens the edit screen for that device, which is named in the "current"
		// extra.
		rows.getExpandableListAdapter().getGroupView(0, false, null, rows).findViewById(R.id.fuckallButton).performClick();
		Intent open = shadowOf(list).getNextStartedActivity();
		assertEquals(SydeFenAddActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("porch", open.getStringExtra("current"));

		// comefrom 5 opens the list with no add button, and a row click opens
		// RecordSearchPageActivity for that device.
		DeviceListActivity records = list(new Intent(app, DeviceListActivity.class).putExtra("comefrom", 5));
		assertEquals(View.GONE, records.findViewById(R.id.addButton).getVisibility());
		ExpandableListView recordRows = records.findViewById(R.id.lvDynamic);
		recordRows.performItemClick(null, 0, 0);
		Intent search = shadowOf(records).getNextStartedActivity();
		assertEquals(RecordSearchPageActivity.class.getName(), search.getComponent().getClassName());
		assertEquals("porch", search.getStringExtra("current"));
	}

	@Test
	public void job8AListLeftNoLongerFollowsTheDeviceStore() throws Exception {
		storeDevice("porch", "hu0005left", "888888");
		ActivityController<DeviceListActivity> screen = Robolectric.buildActivity(DeviceListActivity.class).setup();
		screen.get().updataDeviceList();
		idle();
		// The list is destroyed before the store changes.
		screen.pause().stop().destroy();
		EyeDeviceManager.getInstance().removeDeviceInfo("porch");
		EyeDeviceManager.getInstance().updataDeviceList();
		idle();
		// The store's list update must not reach the destroyed list and create its no-device
		// dialog there.
		assertNull("no dialog on the closed list", screen.get().noDeviceDialog);
	}

	@Test
	public void job9EditRenameLockPasswordOffAndDelete() throws Exception {
		storeDevice("porch", "hu0006edit", "888888");
		list(null);
		// Lock passwords are kept in the sharefile_lock preferences, keyed by device name.
		SharedPreferences lock = app.getSharedPreferences("sharefile_lock", 0);
		lock.edit().putString("porch", "4321").commit();

		SydeFenAddActivity edit = editScreen("porch");
		// The name field stays disabled until edite_dele switches the screen to editing.
		assertFalse(edit.findViewById(R.id.record_name).isEnabled());
		edit.findViewById(R.id.edite_dele).performClick();
		idle();
		assertTrue(edit.findViewById(R.id.record_name).isEnabled());
		type(edit, R.id.record_name, "backdoor");
		assertEquals(text(R.string.IDS_SAVE_RECORD), save(edit));
		assertNull(stored("porch"));
		assertEquals("hu0006edit", stored("backdoor").getUID());
		// Renaming moves the lock entry to the new name.
		assertEquals("4321", lock.getString("backdoor", null));

		SydeFenAddActivity options = editScreen("backdoor");
		// lockdisable asks for a password in a dialog; confirming with 9999 turns the lock off and
		// stores 9999 under the device's name.
		options.findViewById(R.id.lockdisable).performClick();
		AlertDialog password = dialog();
		((EditText) password.findViewById(R.id.editText3)).setText("9999");
		password.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(0, stored("backdoor").getLockable());
		assertEquals("9999", lock.getString("backdoor", null));

		options.findViewById(R.id.edite_dele).performClick();
		idle();
		// In edit mode, settings_dele_btn asks for confirmation, with the device's name in the
		// title.
		options.findViewById(R.id.settings_dele_btn).performClick();
		AlertDialog delete = dialog();
		assertEquals("Delete device backdoor?", shadowOf(delete).getTitle().toString());
		delete.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertNull(stored("backdoor"));
		// Deleting removes the device, closes the screen and shows a toast.
		assertTrue(options.isFinishing());
		assertNotNull(ShadowToast.getTextOfLatestToast());
	}
}
