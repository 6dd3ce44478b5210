/*
 * Runs the app's start path under Robolectric: LoadingActivity launches MainActivity, which plays
 * a device that DoorDevices serves as configured through the door.devices system property. start
 * stores two devices, only one of them served, and each test then drives the main screen through
 * taps on device and channel rows, tab touches, key events and dialogs. Results produced on device
 * threads are awaited with waitFor, which alternates advancing the main looper's clock with real
 * sleeps. start and open set the shared fields main and device, and leave stops playback and
 * removes the alarm listener so later tests do not inherit them.
 */
package com.pritevo.mobileeyedoor.plus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.dorberio.adapter.SoftSettingDB;
import com.jaldezo.base.video.view.SingleVideoView;
import com.pritevo.AppTestBase;
import com.pritevo.mobileeyedoor.humovi.R;
import com.scott.crash.CrashHandler;

import common.device.EyeDeviceManager;
import doordevice.DoorDevice;
import doordevice.DoorDevices;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import view.ui.allview.AllViewSet;
import view.ui.ptz.frameshow_ptz.FrameShowPTZ;

/**
 * Jobs 3, 13-18 and 26: the main screen as the app's start opens it (LoadingActivity ->
 * MainActivity), playing a stored device that the door device stand-in serves.
 */
public class MainScreenTest extends AppTestBase {
	/**
	 * Same ID as in the door.devices property and as stored for the device door.
	 */
	private static final String GID = "HU0006MAIN";
	/**
	 * Set by open; leave checks for null because a test may fail before open runs.
	 */
	private MainActivity main;
	/**
	 * The served device for GID, queried for its unlock count and last PTZ code.
	 */
	private DoorDevice device;

	@After
	public void leave() {
		if (main != null) {
			views().stopPlay();
			AlarmListener.removeListener(main);
		}
	}

	/** Lets the main looper's clock and the stand-in's threads run until done (at most ~5 s). */
	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			// The looper step runs UI work posted by other threads, and the sleep gives those
			// threads real time; the assert after the loop fails the test if the condition never
			// holds.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			Thread.sleep(10);
		}
		assertTrue(done.getAsBoolean());
	}

	/** Starts the app with the stored device "door", served with two channels, and "shed", not served. */
	private MainActivity start() throws Exception {
		System.setProperty("door.devices", GID + ":888888:2");
		// reset makes DoorDevices rebuild what it serves from the property just set, so find
		// returns this test's device.
		DoorDevices.reset();
		device = DoorDevices.find(GID);
		storeDevice("door", GID, "888888");
		storeDevice("shed", "HU0006GONE", "888888");
		LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		// 2100 ms of looper time lets the loading screen's delayed start of MainActivity fire
		// before its intent is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
		return open(shadowOf(loading).getNextStartedActivity());
	}

	private MainActivity open(Intent intent) {
		// Built with window focus, then the looper is idled so work posted during creation
		// finishes before assertions.
		main = Robolectric.buildActivity(MainActivity.class, intent).setup().windowFocusChanged(true).get();
		idle();
		return main;
	}

	private static void touch(View v, int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	/** Taps a tab; the tabs take touches themselves (performClick doesn't reach them). */
	private void tab(int id) {
		View v = main.findViewById(id);
		touch(v, MotionEvent.ACTION_DOWN, 1, 1);
		touch(v, MotionEvent.ACTION_UP, 1, 1);
		idle();
	}

	/** The phone's Back key, pressed and let go. */
	private void back() {
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		idle();
	}

	private FrameShowPTZ frame() {
		return (FrameShowPTZ) main.findViewById(R.id.frame_show_ptz);
	}

	/**
	 * list is the container id inside the PTZ frame, i the row index and ck the checkbox id inside
	 * that row.
	 */
	private CheckBox row(int list, int i, int ck) {
		return (CheckBox) ((ViewGroup) frame().findViewById(list)).getChildAt(i).findViewById(ck);
	}

	private AllViewSet views() {
		return (AllViewSet) main.findViewById(R.id.view_set);
	}

	private int page() {
		return ((MyViewPager) main.findViewById(R.id.midle)).getCurrentItem();
	}

	private boolean checked(int id) {
		return ((CheckBox) main.findViewById(id)).isChecked();
	}

	/** Picks the device "door" and one of its channels (0-based). */
	private void pick(int channel) {
		// Device row 0 is door because start stores it first; idling between the clicks lets the
		// device click's posted work run before the channel row is read.
		row(R.id.frameshow_ptz_layout_devices, 0, R.id.frameshow_ptz_layout_device_ck).performClick();
		idle();
		row(R.id.frameshow_ptz_layout_channels, channel, R.id.frameshow_ptz_layout_channel_ck).performClick();
	}

	/** Plays a channel in the focused window and waits for its video and login. */
	private void play(int channel) throws InterruptedException {
		pick(channel);
		waitFor(() -> views().getFocusView().getFrame() != null && views().getFocusLoginStatus());
	}

	private DoorDevice.Session session() {
		// Reaches the device-side session behind the focused window, which reports listening and
		// frame colour.
		return views().getFocusView().getSource().getGlnkChannel().session();
	}

	private Object background(int drawable) {
		// Constant states are compared because every getDrawable call returns a new drawable,
		// while drawables of the same resource share one constant state.
		return main.getResources().getDrawable(drawable).getConstantState();
	}

	/**
	 * The first line of the first list dialog the app shows after the given number of dialogs (the
	 * device answers on another thread).
	 */
	private static CharSequence listDialogAfter(int shown) throws InterruptedException {
		waitFor(() -> listDialog(shown) != null);
		return shadowOf(listDialog(shown)).getItems()[0];
	}

	/** The password dialog the tap opened (a late dialog of the device's answer may follow it). */
	private static AlertDialog passwordDialogAfter(int shown) {
		idle();
		List<Dialog> all = ShadowDialog.getShownDialogs();
		// Only dialogs from index shown onward are searched, so dialogs from earlier steps are
		// ignored; the password dialog is the one containing editText3.
		for (int i = shown; i < all.size(); i++) {
			if (all.get(i).findViewById(R.id.editText3) != null)
				return (AlertDialog) all.get(i);
		}
		throw new AssertionError("no password dialog");
	}

	private static AlertDialog listDialog(int shown) {
		List<Dialog> all = ShadowDialog.getShownDialogs();
		for (int i = shown; i < all.size(); i++) {
			// A list dialog is an AlertDialog with a list view; null lets waitFor keep polling
			// until one appears.
			if (all.get(i) instanceof AlertDialog && ((AlertDialog) all.get(i)).getListView() != null)
				return (AlertDialog) all.get(i);
		}
		return null;
	}

	private static boolean shows(View v, String text) {
		// Depth-first search for a TextView whose text is exactly equal; any other leaf view gives
		// false.
		if (v instanceof TextView) return text.equals(((TextView) v).getText().toString());
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			if (shows(((ViewGroup) v).getChildAt(i), text)) return true;
		}
		return false;
	}

	private List<SingleVideoView> shownWindows() {
		List<SingleVideoView> shown = new ArrayList<SingleVideoView>();
		for (int i = 0; i < views().getChildCount(); i++) {
			View v = views().getChildAt(i);
			// Only visible SingleVideoView children count, because the set also holds other
			// children such as buttons.
			if (v instanceof SingleVideoView && v.getVisibility() == View.VISIBLE)
				shown.add((SingleVideoView) v);
		}
		return shown;
	}

	private static List<Path> files(String folder, String ending) throws Exception {
		// Walks the whole external storage tree; folder matches as a substring of the path, and
		// the stream is closed by try-with-resources.
		try (Stream<Path> all = Files.walk(Environment.getExternalStorageDirectory().toPath())) {
			return all.filter(p -> p.toString().contains(folder) && p.toString().endsWith(ending)).collect(Collectors.toList());
		}
	}

	@Test
	public void job13DevicesOnlineAndOfflineChannelsOneWindowAndTabs() throws Exception {
		start();
		assertEquals("door", ((TextView) ((ViewGroup) frame().findViewById(R.id.frameshow_ptz_layout_devices)).getChildAt(0)
				.findViewById(R.id.frameshow_ptz_layout_device_tv)).getText().toString());
		// Row 0, door, is served and shows the online icon; row 1, shed, has an ID that is not
		// served and shows offline.
		assertSame(background(R.drawable.frameshow_ptz_layout_device_houseonline),
				row(R.id.frameshow_ptz_layout_devices, 0, R.id.frameshow_ptz_layout_device_ck).getBackground().getConstantState());
		assertSame(background(R.drawable.frameshow_ptz_layout_device_houseoffline),
				row(R.id.frameshow_ptz_layout_devices, 1, R.id.frameshow_ptz_layout_device_ck).getBackground().getConstantState());
		// job 3: nothing stored: one window
		assertEquals(1, shownWindows().size());
		assertEquals(0, page());
		assertTrue(main.findViewById(R.id.cb_maintab_fliptab_tab1).isShown());

		// After login the device reports two channels, so the second channel row becomes visible.
		play(0);
		// the device tells its channel count: both channels are offered
		ViewGroup channels = (ViewGroup) frame().findViewById(R.id.frameshow_ptz_layout_channels);
		assertEquals(View.VISIBLE, channels.getChildAt(1).getVisibility());
		assertEquals(2, EyeDeviceManager.getInstance().getDeviceInfo("door").getChanTotal());
	}

	@Test
	public void job14PlayAndStopAChannel() throws Exception {
		start();
		play(0);
		assertEquals("door", views().getFocusePlayIndet().name);
		assertTrue(row(R.id.frameshow_ptz_layout_channels, 0, R.id.frameshow_ptz_layout_channel_ck).isChecked());
		// Clicking the checked channel again stops it and clears the focused window's play info.
		row(R.id.frameshow_ptz_layout_channels, 0, R.id.frameshow_ptz_layout_channel_ck).performClick();
		idle();
		assertFalse(views().isRunningFC());
		assertNull(views().getFocusePlayIndet());
	}

	@Test
	public void job3FourWindowsAfterRestartJob14SwapAndRotate() throws Exception {
		// With this system parameter set to false before start, the main screen opens with four
		// windows, as the next assert checks.
		SoftSettingDB.setParam_System(RuntimeEnvironment.getApplication(), 0, false);
		start();
		assertEquals(4, shownWindows().size());
		play(0);
		pick(1);
		// The second channel plays in the next window, whose index is 1.
		SingleVideoView second = shownWindows().get(1);
		waitFor(() -> second.getFrame() != null);
		assertEquals(1, second.getPlayInfo().channel);
		assertEquals(1, second.getIndex());

		// drag the small window onto the large one: they swap, and the dragged one has the focus
		SingleVideoView large = shownWindows().get(0);
		// Vertical distance between the two window centres; moving the touch by it places the
		// small window's centre on the large one.
		int up = (large.getTop() + large.getBottom()) / 2 - (second.getTop() + second.getBottom()) / 2;
		touch(second, MotionEvent.ACTION_DOWN, 10, 300);
		touch(second, MotionEvent.ACTION_MOVE, 10, 300 + up);
		touch(second, MotionEvent.ACTION_UP, 10, 300 + up);
		idle();
		assertEquals(0, second.getIndex());
		assertEquals(1, large.getIndex());
		assertEquals(1, views().getFocusePlayIndet().channel);

		for (int i = 0; i < views().getChildCount(); i++) {
			// Clicking the set's buttons ends with a landscape orientation request.
			if (views().getChildAt(i) instanceof Button) views().getChildAt(i).performClick();
		}
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, main.getRequestedOrientation());
	}

	@Test
	public void job15UnlockWithTheStoredAndATypedPassword() throws Exception {
		start();
		play(0);
		// Dialog count taken before the tap, so only dialogs shown afterwards are searched.
		int shown = ShadowDialog.getShownDialogs().size();
		tab(R.id.cb_maintab_fliptab_tab1);
		assertEquals(main.getString(R.string.unlock_succ), listDialogAfter(shown));
		// The first tab touch unlocks with the stored password, and the device counts one unlock.
		assertEquals(1, device.unlocks());

		// With lockable set to 1, the same tab asks for a password instead.
		EyeDeviceManager.getInstance().getDeviceInfo("door").setLockable(1);
		shown = ShadowDialog.getShownDialogs().size();
		tab(R.id.cb_maintab_fliptab_tab1);
		AlertDialog ask = passwordDialogAfter(shown);
		((EditText) ask.findViewById(R.id.editText3)).setText("123456");
		shown = ShadowDialog.getShownDialogs().size();
		// The typed 123456 is not the stored 888888, so the answer is a failure and the unlock
		// count stays at one.
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals(main.getString(R.string.unlock_fail), listDialogAfter(shown));
		assertEquals(1, device.unlocks());
	}

	@Test
	public void job16SnapshotAndRecording() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		start();
		play(0);
		tab(R.id.cb_maintab_fliptab_tab3);
		// The code's 0-based channel 0 is folder 1 in the path: image/door/1.
		List<Path> shots = files("image/door/1", ".png");
		assertEquals(1, shots.size());
		assertTrue(Files.size(shots.get(0)) > 0);

		tab(R.id.cb_maintab_fliptab_tab4);
		assertTrue(checked(R.id.cb_maintab_fliptab_tab4));
		// The mp4 exists once recording starts; waitFor gives the writer time until it has
		// content.
		Path video = files("video/door/1", ".mp4").get(0);
		waitFor(() -> video.toFile().length() > 0);
		tab(R.id.cb_maintab_fliptab_tab4);
		assertFalse(checked(R.id.cb_maintab_fliptab_tab4));
		assertFalse(views().getFocusView().isRecording());
	}

	@Test
	public void job17ListenTalkAndAudioOnly() throws Exception {
		start();
		play(0);
		tab(R.id.cb_maintab_fliptab_tab5);
		assertTrue(checked(R.id.cb_maintab_fliptab_tab5));
		// Listening is reported by the device session on its own thread, hence the wait.
		waitFor(() -> session().listening());

		tab(R.id.cb_maintab_fliptab_tab6);
		// tab6 moves the pager to page 1, where the press-to-talk button lives.
		assertEquals(1, page());
		View talk = main.findViewById(R.id.btn_press_talk);
		waitFor(() -> talk.getVisibility() == View.VISIBLE);
		// Talk lasts only while the button is held: down sets it and up clears it.
		touch(talk, MotionEvent.ACTION_DOWN, 1, 1);
		assertTrue(views().getFocusTalk());
		touch(talk, MotionEvent.ACTION_UP, 1, 1);
		assertFalse(views().getFocusTalk());

		main.findViewById(R.id.btn_close_video).performClick();
		idle();
		// After video is closed, the session reports frame colour 0 while listening goes on.
		assertEquals(0, session().frameColour());
		assertTrue(session().listening());
	}

	@Test
	public void job18PtzButtonsReachTheDevice() throws Exception {
		start();
		play(0);
		View up = main.findViewById(R.id.btn_frame_ptz_up);
		touch(up, MotionEvent.ACTION_DOWN, 1, 1);
		// The device records the PTZ code at touch down: 10 for up, 0 after release, 12 for left.
		assertEquals(10, device.lastPtz());
		// While the button is held, the focused window shows the direction's label text.
		assertTrue(shows(views().getFocusView(), main.getString(R.string.basic_ptz_up)));
		touch(up, MotionEvent.ACTION_UP, 1, 1);
		idle();
		assertEquals(0, device.lastPtz());
		View left = main.findViewById(R.id.btn_frame_ptz_left);
		touch(left, MotionEvent.ACTION_DOWN, 1, 1);
		assertEquals(12, device.lastPtz());
	}

	@Test
	public void moreTabOpensDevicesFilesRecordsSettingsAndHelp() throws Exception {
		start();
		tab(R.id.cb_maintab_fliptab_tab10);
		assertTrue(frame().isMoreTabShow());
		int[] tabs = { R.id.cb_maintab_fliptab_tab0, R.id.cb_maintab_fliptab_tab2, R.id.cb_maintab_fliptab_tab7,
				R.id.cb_maintab_fliptab_tab8, R.id.cb_maintab_fliptab_tab9 };
		Class<?>[] screens = { DeviceListActivity.class, FileManagerActivity.class, DeviceListActivity.class,
				SoftSettingActivity.class, HelpAndFeedbackActivity.class };
		// -1 means the intent carries no comefrom extra, since -1 is also the default passed to
		// getIntExtra.
		int[] comefrom = { 3, -1, 5, -1, -1 };
		for (int i = 0; i < tabs.length; i++) {
			tab(tabs[i]);
			Intent next = shadowOf(main).getNextStartedActivity();
			assertEquals(screens[i].getName(), next.getComponent().getClassName());
			assertEquals(comefrom[i], next.getIntExtra("comefrom", -1));
		}
	}

	@Test
	public void deviceSavedFromTheDeviceListIsPlayed() throws Exception {
		start();
		tab(R.id.cb_maintab_fliptab_tab10);
		tab(R.id.cb_maintab_fliptab_tab0);
		Intent toList = shadowOf(main).getNextStartedActivity();
		// The device manager is given the main screen as context before the list screen is built.
		EyeDeviceManager.getInstance().setContext(main);
		DeviceListActivity list = Robolectric.buildActivity(DeviceListActivity.class, toList).setup().get();
		list.updataDeviceList();
		idle();
		((ExpandableListView) list.findViewById(R.id.lvDynamic)).performItemClick(null, 0, 0);
		Intent toEdit = shadowOf(list).getNextStartedActivity();
		assertEquals("door", toEdit.getStringExtra("current"));
		// the edit screen saves the device and hands its name back (SydeFenAddActivity.Saveing)
		shadowOf(list).receiveResult(toEdit, 2, new Intent().putExtra("current", "door"));
		assertTrue(list.isFinishing());

		// The list's result is fed to main as the answer to its start intent, and main then plays
		// door.
		shadowOf(main).receiveResult(toList, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
		waitFor(() -> views().getFocusView().getFrame() != null);
		assertEquals("door", views().getFocusePlayIndet().name);
		assertTrue(row(R.id.frameshow_ptz_layout_devices, 0, R.id.frameshow_ptz_layout_device_ck).isChecked());
	}

	@Test
	public void alarmLaunchPlaysThatChannelAndOpensTalk() throws Exception {
		MainActivity first = start();
		// the alarm screen's "see": the main screen closes and opens again on the alarm's channel
		AlarmListener.ViewAlarm();
		assertTrue(first.isFinishing());
		Intent see = new Intent(main, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP)
				.putExtra("comefrom", "alarm").putExtra("recordName", "door").putExtra("channel", "1");
		open(see);
		waitFor(() -> views().getFocusView().getFrame() != null);
		assertEquals(1, views().getFocusePlayIndet().channel);
		// An alarm launch also turns to page 1 and checks tab6, with audio on for the focused
		// window.
		waitFor(() -> page() == 1 && checked(R.id.cb_maintab_fliptab_tab6));
		assertTrue(views().getFocusAudio());
	}

	@Test
	public void job26BackAsksThenEndsAndACrashGoesToTheMainScreen() throws Exception {
		start();
		// mCallBack is private, so reflection is used to check that the crash handler reports to
		// main.
		Field callback = CrashHandler.class.getDeclaredField("mCallBack");
		callback.setAccessible(true);
		assertSame(CrashHandler.getInstance(), Thread.getDefaultUncaughtExceptionHandler());
		assertSame(main, callback.get(CrashHandler.getInstance()));

		play(0);
		back();
		AlertDialog exit = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertFalse(main.isFinishing());
		// Negative keeps the screen open; the second Back asks again, and positive finishes it and
		// stops all playback.
		exit.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertFalse(main.isFinishing());
		back();
		exit = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertFalse(main.isFinishing());
		exit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(main.isFinishing());
		assertFalse(views().isRunningFC());
	}
}
