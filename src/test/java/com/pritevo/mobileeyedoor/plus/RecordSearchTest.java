/*
 * Drives record search and playback through the real screens under Robolectric. storeDoor saves a
 * two-channel door, and form opens RecordSearchPageActivity for it; the first test instead reaches
 * that screen through the main tabs and the device list. pick and range set times through the date
 * and time dialogs, and search reports the result as its toast (null meaning success) beside
 * listed's rows. Expected names come from day and file built on the shared yesterday calendar.
 * Answers arrive outside the looper, so waits mix idle() with real sleeps.
 */
package com.pritevo.mobileeyedoor.plus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.dorberio.adapter.RecordFile;
import com.jaldezo.base.video.listener.IOnGetDeviceResponse;
import com.jaldezo.base.video.view.SingleVideoView;
import com.pritevo.AppTestBase;
import com.pritevo.mobileeyedoor.humovi.R;

import common.device.EyeDeviceManager;
import doordevice.DoorDevices;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Job 24: the device's recordings searched from the main screen's more tab, listed and played.
 * The device stand-in has a recording per channel at each full hour of the last 48 h of its clock.
 */
public class RecordSearchTest extends AppTestBase {
	/**
	 * Device id used both in the door.devices property and when the door is stored.
	 */
	private static final String GID = "HU0001REC";
	/**
	 * JUnit builds a new instance per test, so door() moves this back by exactly one day each
	 * time.
	 */
	private final Calendar yesterday = Calendar.getInstance();

	@Before
	public void door() throws Exception {
		// 888888 matches what the passing tests store; aWrongPasswordFindsNothing stores 123456
		// against it.
		System.setProperty("door.devices", GID + ":888888:2");
		DoorDevices.reset();
		yesterday.add(Calendar.DAY_OF_MONTH, -1);
	}

	/**
	 * Sends a raw down/up pair at (1,1) with one timestamp instead of performClick, so the view's
	 * touch handling runs; idle() then runs what the touch posted.
	 */
	private static void touch(View v) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
		idle();
	}

	private static String text(View v) {
		return ((TextView) v).getText().toString();
	}

	/** Stores the door as a device of two channels. */
	private static void storeDoor(String password) throws Exception {
		// Order matters: loadStoreAll must run before getDeviceInfo("door") can find the entry,
		// and saveStore persists the channel total so activities that load the store later see two
		// channels.
		storeDevice("door", GID, password);
		EyeDeviceManager devices = EyeDeviceManager.getInstance();
		devices.setContext(RuntimeEnvironment.getApplication());
		devices.loadStoreAll();
		devices.getDeviceInfo("door").setChanTotal((byte) 2);
		devices.saveStore("door");
	}

	/** The door's search form, opened as the device list opens it. */
	private static RecordSearchPageActivity form(String password) throws Exception {
		storeDoor(password);
		// "current" carries the stored name "door", not the GID.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), RecordSearchPageActivity.class)
				.putExtra("current", "door");
		return Robolectric.buildActivity(RecordSearchPageActivity.class, intent).setup().get();
	}

	/** Picks a date and then a time in the picker the row opens. */
	private static void pick(View row, Calendar day, int hour, int minute) {
		// The row's click must open a DatePickerDialog and its confirm a TimePickerDialog, or the
		// casts fail; Calendar's zero-based month goes to updateDate unchanged.
		row.performClick();
		idle();
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		date.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
		date.getButton(Dialog.BUTTON_POSITIVE).performClick();
		idle();
		TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
		time.updateTime(hour, minute);
		time.getButton(Dialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	/** Yesterday from hour to 'to':30 (the whole of yesterday is on the device's card). */
	private void range(RecordSearchPageActivity form, int from, int to) {
		// The start gets minute 0 and the end minute 30: range(form, 10, 13) shows "<yesterday>
		// 10:00:00" to "<yesterday> 13:30:00".
		pick(form.findViewById(R.id.starttimelayout), yesterday, from, 0);
		pick(form.findViewById(R.id.endtimelayout), yesterday, to, 30);
	}

	/** Clicks search; returns its toast, or null. */
	private static String search(RecordSearchPageActivity form) throws Exception {
		// Clearing toasts first makes a null return mean this click showed none; the loop then
		// gives the answer about 20 × 5 ms of real time.
		ShadowToast.reset();
		form.findViewById(R.id.searchFlies2).performClick();
		for (int i = 0; i < 20; i++) {
			idle();
			Thread.sleep(5);
		}
		return ShadowToast.getTextOfLatestToast();
	}

	private static void back(RecordSearchPageActivity form) {
		// Dispatched through the activity; the tests check afterwards that the form kept its
		// values.
		form.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		idle();
	}

	private static List<String> listed(RecordSearchPageActivity form) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < form.recordListView.getCount(); i++)
			names.add((String) form.recordListView.getItemAtPosition(i));
		return names;
	}

	private static String day(Calendar c) {
		// Calendar.MONTH is zero-based, hence +1; March 7 of 2024 would give "2024-03-07".
		return String.format("%04d-%02d-%02d", c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
	}

	private static String file(int channel, Calendar c, int hour) {
		// Even hours end in "md", odd in "al": file(2, c, 11) gives
		// "ch2_<yyyyMMdd>_110000_al.h264". The md_record filter test relies on this split.
		return String.format("ch%d_%s_%02d0000_%s.h264", channel, day(c).replace("-", ""), hour, hour % 2 == 0 ? "md" : "al");
	}

	@Test
	public void moreTabSearchesListsAndPlaysARecordingToItsEnd() throws Exception {
		storeDoor("888888");
		LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		// Two seconds of looper time let LoadingActivity start the main screen, as StartTest
		// measures.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		Intent next = shadowOf(loading).getNextStartedActivity();
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		touch(main.findViewById(R.id.cb_maintab_fliptab_tab10)); // more
		touch(main.findViewById(R.id.cb_maintab_fliptab_tab2)); // local files (job 25)
		assertEquals(FileManagerActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		touch(main.findViewById(R.id.cb_maintab_fliptab_tab7)); // record playback
		next = shadowOf(main).getNextStartedActivity();
		assertEquals(DeviceListActivity.class.getName(), next.getComponent().getClassName());
		// The intent must carry comefrom 5 for playback, and the list then hides its add button.
		assertEquals(5, next.getIntExtra("comefrom", 0));
		DeviceListActivity list = Robolectric.buildActivity(DeviceListActivity.class, next).setup().get();
		assertEquals(View.GONE, list.findViewById(R.id.addButton).getVisibility());
		ExpandableListView rows = (ExpandableListView) list.findViewById(R.id.lvDynamic);
		// Clicking group 0's view is what starts the search form for the stored door.
		rows.performItemClick(rows.getExpandableListAdapter().getGroupView(0, false, null, rows), 0, 0);
		next = shadowOf(list).getNextStartedActivity();
		assertEquals(RecordSearchPageActivity.class.getName(), next.getComponent().getClassName());

		RecordSearchPageActivity form = Robolectric.buildActivity(RecordSearchPageActivity.class, next).setup().get();
		String today = day(Calendar.getInstance());
		// Until a range is picked, the form shows today from 00:00:00 to 23:59:00 over all
		// channels.
		assertEquals(today + " 00:00:00", text(form.findViewById(R.id.startTime2)));
		assertEquals(today + " 23:59:00", text(form.findViewById(R.id.endTime2)));
		assertEquals(form.getString(R.string.all_channels), text(form.findViewById(R.id.channelMask2)));
		range(form, 10, 13);
		assertEquals(day(yesterday) + " 10:00:00", text(form.findViewById(R.id.startTime2)));
		assertEquals(day(yesterday) + " 13:30:00", text(form.findViewById(R.id.endTime2)));

		assertNull(search(form));
		List<String> expected = new ArrayList<String>();
		// Rows come per hour with channel 1 before 2, hours 10 to 13, since the 13:00 file starts
		// before the 13:30 end: eight names.
		for (int hour = 10; hour <= 13; hour++) {
			expected.add(file(1, yesterday, hour));
			expected.add(file(2, yesterday, hour));
		}
		assertEquals(expected, listed(form));
		// The count label is the first child of the list's parent and reads videoall plus ":8".
		TextView count = (TextView) ((ViewGroup) form.recordListView.getParent()).getChildAt(0);
		assertEquals(form.getString(R.string.videoall) + ":8", text(count));

		// Position 3 traces as ch1 10, ch2 10, ch1 11, ch2 11, so the player must get channel 2's
		// 11 o'clock file.
		form.recordListView.performItemClick(null, 3, 3);
		Intent play = shadowOf(form).getNextStartedActivity();
		assertEquals(RecordPlayActivity.class.getName(), play.getComponent().getClassName());
		assertEquals("door", play.getStringExtra("recordName"));
		assertEquals("/mnt/sd/record/" + file(2, yesterday, 11), play.getStringExtra("fileName"));
		assertEquals(11, ((RecordFile) play.getSerializableExtra("recordFile")).startTime.m_hour);
		back(form);
		assertEquals(day(yesterday) + " 13:30:00", text(form.findViewById(R.id.endTime2)));

		// Only create() runs, and the listener is set right after it, before any frame is awaited.
		ActivityController<RecordPlayActivity> screen = Robolectric.buildActivity(RecordPlayActivity.class, play).create();
		RecordPlayActivity player = screen.get();
		SingleVideoView video = (SingleVideoView) player.findViewById(R.id.luxiangPlay);
		// Holds result, duration and the EOF count; the -1 starts make a response that never came
		// fail the asserts.
		final int[] resp = { -1, -1, 0 };
		video.setOnGetDeviceResponse(new IOnGetDeviceResponse() {
			public void onConnectedStatus(String gid, boolean status) { }
			public void onVideoIOCtrlByManu(byte[] dataraw) { }
			public void onVideoIoCtrl(int tlv, byte[] data) { }
			public void onVideoRemoteFileEOF() { resp[2]++; }
			public void onVideoRemoteFileResp(int version, int result, int duration) { resp[0] = result; resp[1] = duration; }
			public void onVideoTalkResponse(int status) { }
			public void onVideoAuthed(int result) { }
		});
		Bitmap frame = null;
		// Waits up to 300 × 10 ms of real time for a decoded frame.
		for (int i = 0; i < 300 && (frame = video.getFrame()) == null; i++) {
			idle();
			Thread.sleep(10);
		}
		assertNotNull(frame);
		assertEquals(0xFF1565C0, frame.getPixel(1, 1)); // channel 2's colour
		assertEquals(1, resp[0]);
		assertEquals(20, resp[1]);
		// Up to 250 × 100 ms for end of file; exactly one EOF callback is expected.
		for (int i = 0; i < 250 && resp[2] == 0; i++) {
			idle();
			Thread.sleep(100);
		}
		assertEquals(1, resp[2]);
		screen.destroy();
	}

	@Test
	public void channelTypeAndRangeDecideWhatIsFound() throws Exception {
		RecordSearchPageActivity form = form("888888");
		// the end time's own text opens the end picker too, and the start stays
		pick(form.findViewById(R.id.endTime2), yesterday, 23, 0);
		// An end of yesterday 23:00 before a start of today 00:00 gives daterror, and the form
		// stays open.
		assertEquals(day(Calendar.getInstance()) + " 00:00:00", text(form.findViewById(R.id.startTime2)));
		assertEquals(form.getString(R.string.daterror), search(form));
		assertNotNull(form.findViewById(R.id.searchFlies2));

		range(form, 10, 13);
		form.findViewById(R.id.channellayout).performClick();
		// Channel item 2 shows tongdao plus 2, and type item 0 shows md_record.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		form.findViewById(R.id.recodrtype).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		idle();
		assertEquals(form.getString(R.string.tongdao) + 2, text(form.findViewById(R.id.channelMask2)));
		assertEquals(form.getString(R.string.md_record), text(form.findViewById(R.id.recordtypetext)));
		assertNull(search(form));
		// Only channel 2 at 10 and 12 remain: the even hours, whose names end in "md".
		assertEquals(Arrays.asList(file(2, yesterday, 10), file(2, yesterday, 12)), listed(form));

		back(form);
		Calendar old = Calendar.getInstance();
		old.add(Calendar.DAY_OF_MONTH, -5);
		// A start five days back gives result_failed rather than an empty list.
		pick(form.findViewById(R.id.starttimelayout), old, 0, 0);
		assertEquals(form.getString(R.string.result_failed), search(form));
		assertNotNull(form.findViewById(R.id.searchFlies2));
	}

	@Test
	public void leavingWhileASearchIsUnderWayEndsIt() throws Exception {
		storeDoor("888888");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), RecordSearchPageActivity.class)
				.putExtra("current", "door");
		// The controller is kept so the lifecycle can be ended while the search is still pending.
		ActivityController<RecordSearchPageActivity> screen = Robolectric.buildActivity(RecordSearchPageActivity.class, intent).setup();
		range(screen.get(), 10, 13);
		screen.get().findViewById(R.id.searchFlies2).performClick();
		screen.pause().stop().destroy();
		for (int i = 0; i < 20; i++) {
			idle();
			Thread.sleep(5);
		}
		// Answers that arrive after destroy must leave arrayList empty.
		assertEquals(0, screen.get().arrayList.size());
	}

	@Test
	public void aWrongPasswordFindsNothing() throws Exception {
		RecordSearchPageActivity form = form("123456");
		// A refused login shows exactly one toast, result_failed, and the form stays.
		assertEquals(form.getString(R.string.result_failed), search(form));
		assertEquals(1, ShadowToast.shownToastCount());
		assertNotNull(form.findViewById(R.id.searchFlies2));
	}
}
