/*
 * Tests the remote settings reached from the device list. The add screen's more-settings button
 * asks for the device password, and when the device accepts it, DeviceRemoteSettingActivity
 * starts. From there the tests change switches, clock, reboot, passwords and the user list.
 * Devices A and B come from door.devices, and each test stores them under names such as "porch"
 * and "gate". deviceScreen rebuilds the EyeDeviceManager singleton, so each reopen loads the store
 * the way a fresh start does. Replies come asynchronously, so every wait goes through await.
 * Results are checked both in reopened screens and on the DoorDevice objects that DoorDevices.find
 * returns.
 */
package com.pritevo.mobileeyedoor.plus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pritevo.AppTestBase;
import com.pritevo.mobileeyedoor.humovi.R;

import common.device.EyeDeviceManager;
import doordevice.DoorDevice;
import doordevice.DoorDevices;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.TimeZone;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import view.ui.allview.AllViewSet;
import view.ui.ptz.frameshow_ptz.FrameShowPTZ;

/** Jobs 19-21: the device's remote settings, passwords and users, opened from the device list. */
public class RemoteSettingScreensTest extends AppTestBase {
	/**
	 * In job20, where both are stored, row 0 is porch (A) and row 1 is gate (B).
	 */
	private static final String A = "HU0071RSA", B = "HU0072RSB";
	/**
	 * Read when the instance is built, before job19 changes the default; zoneBack restores it
	 * after every test.
	 */
	private final TimeZone zone = TimeZone.getDefault();

	@Before
	public void devices() {
		// Both devices use 888888; job20 then stores gate with 111111 so the app's password
		// differs from the device's.
		System.setProperty("door.devices", A + ":888888," + B + ":888888");
		DoorDevices.reset();
		EyeDeviceManager.getInstance().setContext(RuntimeEnvironment.getApplication());
	}

	@After
	public void zoneBack() {
		TimeZone.setDefault(zone);
	}

	/** Runs the main looper's clock with real time until the condition holds (the device answers on other threads). */
	private static void await(Callable<Boolean> done) throws Exception {
		// Up to 1000 rounds advance 10 ms of looper time and 10 ms of real time each, about 10 s;
		// the final assertTrue fails the test instead of returning when time runs out.
		for (int i = 0; i < 1000 && !done.call(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			Thread.sleep(10);
		}
		assertTrue(done.call());
	}

	private static String title(AlertDialog d) {
		return shadowOf(d).getTitle().toString();
	}

	private static String text(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	/** Types into a dialog's fields (as many as given) and confirms it. */
	private static void confirm(AlertDialog d, int[] ids, String... texts) {
		// Fields and texts pair by index, and later fields stay untouched: confirm(d, USER,
		// "bert") sets only the user name, and confirm(d, USER) just presses OK.
		for (int i = 0; i < texts.length; i++)
			((EditText) d.findViewById(ids[i])).setText(texts[i]);
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	private static final int[] PWD = { R.id.editText3, R.id.editText3_confirm };
	private static final int[] USER = { R.id.id_dialog_edit_username, R.id.id_dialog_edit_pwd };

	/** The device list after a start, and the add screen its row opens for the device. */
	private SydeFenAddActivity deviceScreen(int row) throws Exception {
		// Clearing the private static mInstance makes getInstance build a new manager, as after an
		// app restart; the new one needs its context set again.
		Field instance = EyeDeviceManager.class.getDeclaredField("mInstance");
		instance.setAccessible(true);
		instance.set(null, null);
		EyeDeviceManager.getInstance().setContext(RuntimeEnvironment.getApplication());
		DeviceListActivity list = Robolectric.buildActivity(DeviceListActivity.class).setup().get();
		// The store loads asynchronously, so the list is refreshed only once the manager holds
		// devices.
		await(() -> !EyeDeviceManager.getInstance().isEmpty());
		list.updataDeviceList();
		idle();
		ExpandableListView rows = list.findViewById(R.id.lvDynamic);
		// The row's group view is built from the adapter, and its fuckallButton starts
		// SydeFenAddActivity.
		rows.getExpandableListAdapter().getGroupView(row, false, null, rows).findViewById(R.id.fuckallButton).performClick();
		Intent open = shadowOf(list).getNextStartedActivity();
		return Robolectric.buildActivity(SydeFenAddActivity.class, open).setup().get();
	}

	/** show_more_setting with the password; the settings screen, or null when none opened. */
	private static DeviceRemoteSettingActivity settings(SydeFenAddActivity add, String pwd) throws Exception {
		ShadowToast.reset();
		add.findViewById(R.id.show_more_setting).performClick();
		AlertDialog d = dialog();
		assertEquals(text(R.string.str_enter_setting_pwd), title(d));
		confirm(d, PWD, pwd);
		// Either a toast (refused password) or a started activity ends the wait; peek leaves the
		// intent for getNextStartedActivity.
		await(() -> ShadowToast.getLatestToast() != null || shadowOf(add).peekNextStartedActivity() != null);
		Intent next = shadowOf(add).getNextStartedActivity();
		return next == null ? null : Robolectric.buildActivity(DeviceRemoteSettingActivity.class, next).setup().get();
	}

	/** The main screen after a start: plays the first device and taps unlock; the answer it shows. */
	private static CharSequence unlockOnMainScreen() throws Exception {
		// Window focus is given so playback can start; the device and then the channel check boxes
		// start playing the first device.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().windowFocusChanged(true).get();
		FrameShowPTZ frame = main.findViewById(R.id.frame_show_ptz);
		((ViewGroup) frame.findViewById(R.id.frameshow_ptz_layout_devices)).getChildAt(0).findViewById(R.id.frameshow_ptz_layout_device_ck).performClick();
		idle();
		((ViewGroup) frame.findViewById(R.id.frameshow_ptz_layout_channels)).getChildAt(0).findViewById(R.id.frameshow_ptz_layout_channel_ck).performClick();
		AllViewSet views = main.findViewById(R.id.view_set);
		await(() -> views.getFocusLoginStatus());
		// The count taken before the tap makes the dialog at index shown the first one the unlock
		// tap opened; its first item holds the answer.
		int shown = ShadowDialog.getShownDialogs().size();
		View tab = main.findViewById(R.id.cb_maintab_fliptab_tab1);
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP })
			tab.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 1, 1, 0));
		await(() -> ShadowDialog.getShownDialogs().size() > shown);
		views.stopPlay();
		return shadowOf((AlertDialog) ShadowDialog.getShownDialogs().get(shown)).getItems()[0];
	}

	/** Clicks a button of the settings screen and returns the toast its reply shows. */
	private static String press(Activity a, int id) throws Exception {
		// Clearing first makes the wait end only on the toast this click caused.
		ShadowToast.reset();
		a.findViewById(id).performClick();
		await(() -> ShadowToast.getLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	private static boolean checked(Activity a, int group, int button) {
		return ((RadioGroup) a.findViewById(group)).getCheckedRadioButtonId() == button;
	}

	@Test
	public void job19SettingsOpenWithTheDevicesValuesAndChangesStayOnTheDevice() throws Exception {
		storeDevice("porch", A, "888888");
		SydeFenAddActivity add = deviceScreen(0);
		assertNull(settings(add, "123456"));
		assertEquals(text(R.string.err_password_hint), ShadowToast.getTextOfLatestToast());

		DeviceRemoteSettingActivity remote = settings(add, "888888");
		DoorDevice device = DoorDevices.find(A);
		assertEquals("porch", ((TextView) remote.findViewById(R.id.device_name)).getText().toString());
		assertTrue(checked(remote, R.id.pwg, R.id.pso) && checked(remote, R.id.mdsg, R.id.mdso) && checked(remote, R.id.esg, R.id.esc));
		// Before any change, the device starts with pso, mdso and esc checked and a lock time of
		// "5".
		assertEquals("5", ((TextView) remote.findViewById(R.id.textViewlockTime)).getText().toString());

		TimeZone.setDefault(TimeZone.getTimeZone("GMT+05:30"));
		Field offset = DoorDevice.class.getDeclaredField("clockOffset");
		offset.setAccessible(true);
		// The device clock is put 30 h behind in a +05:30 zone, so the sync must bring it within 3
		// s of the real time regardless of zone.
		offset.setLong(device, -3600_000L * 30);
		assertEquals(text(R.string.time_sync_succ), press(remote, R.id.time_sync));
		assertTrue(Math.abs(device.clock() - System.currentTimeMillis()) < 3000);
		assertEquals(text(R.string.reboot_prompt), press(remote, R.id.settings_reboot_btn));
		assertEquals(1, device.boots());

		// unchanged: nothing is sent, the screen goes back
		remote.findViewById(R.id.btn_deviceset_set).performClick();
		assertTrue(remote.isFinishing());

		remote = settings(add, "888888");
		((RadioGroup) remote.findViewById(R.id.pwg)).check(R.id.psc);
		((RadioGroup) remote.findViewById(R.id.esg)).check(R.id.eso);
		((SeekBar) remote.findViewById(R.id.seekBar1)).setProgress(2);
		assertEquals(text(R.string.setdeviceserver_succ), press(remote, R.id.btn_deviceset_set));

		// deviceScreen rebuilds the manager, so these values come back from the device, not from
		// screen state.
		DeviceRemoteSettingActivity again = settings(deviceScreen(0), "888888");
		assertTrue(checked(again, R.id.pwg, R.id.psc) && checked(again, R.id.mdsg, R.id.mdso) && checked(again, R.id.esg, R.id.eso));
		assertEquals("3", ((TextView) again.findViewById(R.id.textViewlockTime)).getText().toString());
		assertEquals(2, ((SeekBar) again.findViewById(R.id.seekBar1)).getProgress());
	}

	/** Confirms a password dialog and waits until the device's answer closed the running dialog. */
	private static void change(Activity remote, int button, String pwd) throws Exception {
		ShadowToast.reset();
		remote.findViewById(button).performClick();
		confirm(dialog(), PWD, pwd, pwd);
		// The device's answer is in once the latest dialog stops showing.
		await(() -> !ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void job20LoginAndUnlockPasswordsChangeOnTheDeviceAndInTheApp() throws Exception {
		storeDevice("porch", A, "888888");
		storeDevice("gate", B, "111111"); // stale: changed from another phone
		SharedPreferences lock = RuntimeEnvironment.getApplication().getSharedPreferences("sharefile_lock", 0);
		lock.edit().putString("gate", "9999").commit(); // a lock password set on the add screen

		// wrong old passwords are refused
		SydeFenAddActivity gate = deviceScreen(1);
		DeviceRemoteSettingActivity remote = settings(gate, "888888");
		change(remote, R.id.btn_chg_pwd_action, "123456");
		// The device keeps 888888, the result says changeResult false, and the app still stores
		// 111111.
		assertEquals("888888", DoorDevices.find(B).loginPassword());
		remote.findViewById(R.id.btn_cancle).performClick();
		assertFalse(shadowOf(remote).getResultIntent().getBooleanExtra("changeResult", true));
		assertEquals("111111", EyeDeviceManager.getInstance().getDeviceInfo("gate").getPassword());
		gate.findViewById(R.id.edite_dele).performClick();
		((EditText) gate.findViewById(R.id.set_passworld)).setText("888888");
		gate.findViewById(R.id.save_dele).performClick();
		remote = settings(deviceScreen(1), "888888");
		change(remote, R.id.btn_change_unlock_pwd, "4321");
		assertEquals(text(R.string.str_modify_lockpwd_fail), ShadowToast.getTextOfLatestToast());
		assertEquals("888888", DoorDevices.find(B).unlockPassword());
		// The unlock change fails, and neither the device nor the stored lock password "9999"
		// changes.
		assertEquals("9999", lock.getString("gate", null));

		// right ones: the login password first; the device's unlock password follows it
		SydeFenAddActivity porch = deviceScreen(0);
		remote = settings(porch, "888888");
		change(remote, R.id.btn_chg_pwd_action, "123456");
		assertEquals(text(R.string.change_pwd_suc), ShadowToast.getTextOfLatestToast());
		assertEquals("123456", DoorDevices.find(A).loginPassword());
		remote.findViewById(R.id.btn_cancle).performClick();
		Intent result = shadowOf(remote).getResultIntent();
		assertTrue(result.getBooleanExtra("changeResult", false));
		// Passing the result back to the add screen fills its password field with the new login
		// password.
		shadowOf(porch).receiveResult(new Intent(porch, DeviceRemoteSettingActivity.class), shadowOf(remote).getResultCode(), result);
		idle();
		assertEquals("123456", ((EditText) porch.findViewById(R.id.set_passworld)).getText().toString());
		assertEquals(text(R.string.unlock_succ), unlockOnMainScreen());
		assertEquals(1, DoorDevices.find(A).unlocks());

		// after a restart the app connects with the new password; illegal characters ask again in the same dialog
		remote = settings(deviceScreen(0), "123456");
		// After the rebuild the manager holds 123456 for porch, and the settings open with it.
		assertEquals("123456", EyeDeviceManager.getInstance().getDeviceInfo("porch").getPassword());
		remote.findViewById(R.id.btn_change_unlock_pwd).performClick();
		AlertDialog d = dialog();
		confirm(d, PWD, "43_1", "43_1");
		// "43_1" is refused with has_illegal_char_text, and a new dialog with the same title
		// replaces the first.
		assertNotEquals(d, dialog());
		assertEquals(text(R.string.str_dialog_change_unlockpwd), title(dialog()));
		assertEquals(text(R.string.has_illegal_char_text), ShadowToast.getTextOfLatestToast());
		change(remote, R.id.btn_change_unlock_pwd, "4321");
		assertEquals(text(R.string.str_modify_lockpwd_suc), ShadowToast.getTextOfLatestToast());
		assertEquals("4321", DoorDevices.find(A).unlockPassword());
		// A successful unlock change reaches both the device and the app's sharefile_lock entry.
		assertEquals("4321", lock.getString("porch", null));
		assertEquals(text(R.string.reboot_prompt), press(remote, R.id.settings_reboot_btn));
		assertEquals(1, DoorDevices.find(A).boots());
	}

	private static ArrayList<String> names(MutilUserEditActivity users) {
		ListView list = users.findViewById(R.id.id_multiuser_listview);
		ArrayList<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			names.add(((_TLV_V_UserPWD) list.getAdapter().getItem(i)).getUserName());
		return names;
	}

	private static MutilUserEditActivity users(DeviceRemoteSettingActivity remote) throws Exception {
		remote.findViewById(R.id.btn_edit_multi_user).performClick();
		// The user screen opens only once the device's user list has come back and started it.
		await(() -> shadowOf(remote).peekNextStartedActivity() != null);
		return Robolectric.buildActivity(MutilUserEditActivity.class, shadowOf(remote).getNextStartedActivity()).setup().get();
	}

	@Test
	public void job21UsersComeFromTheDeviceAndAreSentBack() throws Exception {
		storeDevice("porch", A, "888888");
		DeviceRemoteSettingActivity remote = settings(deviceScreen(0), "888888");
		MutilUserEditActivity users = users(remote);
		assertTrue(names(users).isEmpty());
		for (String name : new String[] { "anna", "ben", "carl" }) {
			users.findViewById(R.id.id_btn_add).performClick();
			confirm(dialog(), USER, name, "pw" + name);
		}
		users.findViewById(R.id.id_btn_add).performClick();
		confirm(dialog(), USER, "ben", "pw"); // a name taken is refused
		assertEquals(text(R.string.str_set_users_suc), press(users, R.id.id_btn_commit));

		users = users(remote);
		// The list read back shows the three users kept and the duplicate ben not added.
		assertEquals("[anna, ben, carl]", names(users).toString());
		ListView list = users.findViewById(R.id.id_multiuser_listview);
		list.performItemClick(null, 2, 2);
		confirm(dialog(), USER, "carl", "pwcarl2"); // a password changed, then only a name
		list.performItemClick(null, 1, 1);
		confirm(dialog(), USER, "bert");
		list.getAdapter().getView(0, null, list).findViewById(R.id.id_item_multiuser_delete).performClick();
		confirm(dialog(), USER);
		// Anna is deleted, and the renamed ben now follows carl, so a renamed entry does not keep
		// its row.
		assertEquals("[carl, bert]", names(users).toString());
		assertEquals(text(R.string.str_set_users_suc), press(users, R.id.id_btn_commit));

		users = users(settings(deviceScreen(0), "888888"));
		assertEquals("[carl, bert]", names(users).toString());
		for (int i = 0; i < 5; i++) {
			users.findViewById(R.id.id_btn_add).performClick();
			confirm(dialog(), USER, "u" + i, "pw");
		}
		ShadowToast.reset();
		users.findViewById(R.id.id_btn_add).performClick();
		idle();
		// Two users plus five added make seven; the next add is refused with str_over_users_count,
		// and the count stays at seven.
		assertEquals(text(R.string.str_over_users_count), ShadowToast.getTextOfLatestToast());
		assertEquals(7, names(users).size());
	}
}
