/*
 * Drives FileManagerActivity under Robolectric against real files that FileManager writes to
 * mounted external storage. Each test saves snapshots or a recording through FileManager first,
 * then builds the activity so its lists load those files. The helpers tap, find and confirm click
 * a row, locate a row by file name, and press the positive button of the latest dialog. tap and
 * confirm idle the main looper so posted work has run before the assertions. The tests cover
 * grouping by device in list and grid modes, opening a snapshot in CaptureGalleryActivity, opening
 * a recording with ACTION_VIEW, and deleting one file or all of a device's files in edit mode.
 */
package com.pritevo.mobileeyedoor.plus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.pritevo.mobileeyedoor.humovi.R;
import com.video.h264.GlobalUtil;

import common.file.FileManager;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** Local files (job 25): snapshots and recordings listed by device, opened, deleted. */
@RunWith(RobolectricTestRunner.class)
public class FileManagerActivityTest {
	/**
	 * Blue 64x48 image passed to FileManager, as the saved content for snapshots and to
	 * createVideoFile for the recording.
	 */
	private Bitmap frame;

	@Before
	public void setUp() {
		// Storage must read as mounted before any file is saved or listed.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		frame = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		frame.eraseColor(Color.BLUE);
	}

	private static void tap(AbsListView list, int position) {
		// Builds a fresh row view from the adapter, so the click works even when the list has no
		// laid-out child at that position.
		View row = list.getAdapter().getView(position, null, list);
		list.performItemClick(row, position, position);
		// Idling lets handlers posted by the click run, such as a mode switch or a started
		// activity.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static int find(AbsListView list, String name) {
		// Items are File objects; returns the first position whose file name matches exactly and
		// fails the test when none does.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (((File) list.getAdapter().getItem(i)).getName().equals(name))
				return i;
		}
		throw new AssertionError(name + " not listed");
	}

	private static void confirm() {
		// Acts on whichever dialog was shown last, so it must directly follow the action that
		// opened the confirmation.
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void snapshotsListedByDeviceInListAndGridAndOpenInGallery() {
		// Two devices, one snapshot each, on channels 1 and 2; savePhoto reports success as a
		// boolean.
		assertTrue(FileManager.savePhoto(RuntimeEnvironment.getApplication(), frame, "door1", 1));
		assertTrue(FileManager.savePhoto(RuntimeEnvironment.getApplication(), frame, "door2", 2));
		FileManagerActivity activity = Robolectric.buildActivity(FileManagerActivity.class).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.lv_file);
		// Before a device is picked, the list holds one entry per device, so two here.
		assertEquals(2, list.getAdapter().getCount());

		// In grid mode, tapping a device entry switches back to list mode showing only that
		// device's files.
		activity.findViewById(R.id.rdb_gridview).performClick();
		GridView grid = (GridView) activity.findViewById(R.id.gv_file);
		tap(grid, find(grid, "door1"));
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals(View.GONE, grid.getVisibility());
		assertEquals(1, list.getAdapter().getCount());
		File photo = (File) list.getAdapter().getItem(0);
		assertTrue(photo.getName().endsWith(".png"));
		assertEquals("door1", ((TextView) activity.findViewById(R.id.fileName_text)).getText().toString());
		View row = list.getAdapter().getView(0, null, list);
		// The row info starts with the device name and a two-digit channel: channel 1 renders as
		// 01.
		assertTrue(((TextView) row.findViewById(R.id.item_info)).getText().toString().startsWith("door1, channel:01"));

		// Going to list mode and back to grid keeps the picked device, so the grid now holds that
		// device's snapshot rather than device entries.
		activity.findViewById(R.id.rdb_listview).performClick();
		activity.findViewById(R.id.rdb_gridview).performClick();
		assertEquals(View.VISIBLE, grid.getVisibility());
		assertEquals(View.GONE, list.getVisibility());
		assertEquals(photo, grid.getAdapter().getItem(0));

		// The captured start intent is replayed into a real build of the gallery to check that it
		// receives the file.
		tap(grid, 0);
		Intent opened = shadowOf(activity).getNextStartedActivity();
		assertEquals(CaptureGalleryActivity.class.getName(), opened.getComponent().getClassName());
		CaptureGalleryActivity gallery = Robolectric.buildActivity(CaptureGalleryActivity.class, opened).setup().get();
		Gallery pictures = (Gallery) gallery.findViewById(R.id.gallery);
		assertEquals(1, pictures.getAdapter().getCount());
		// The gallery selects the tapped file, which it holds as a path string.
		assertEquals(photo.getPath(), pictures.getSelectedItem());
	}

	@Test
	public void recordingsListedByDeviceAndOpenInThePlayer() throws Exception {
		// createVideoFile returns the recording file for door1, channel 1; five bytes are written
		// so the file is not empty.
		File video = FileManager.createVideoFile(frame, "door1", 1, 0, RuntimeEnvironment.getApplication());
		FileOutputStream out = new FileOutputStream(video);
		out.write(new byte[] { 0, 0, 0, 1, 0x65 });
		out.close();
		// A second mp4 in the same folder is put into GlobalUtil.luxiangFile[0]; the assertions
		// below show it is left out of the list.
		File running = new File(video.getParentFile(), "running.mp4");
		running.createNewFile();
		GlobalUtil.luxiangFile[0] = running.getPath();
		FileManagerActivity activity = Robolectric.buildActivity(FileManagerActivity.class).setup().get();
		// rdb_video switches the manager to recordings before grid mode is chosen.
		activity.findViewById(R.id.rdb_video).performClick();
		activity.findViewById(R.id.rdb_gridview).performClick();
		GridView grid = (GridView) activity.findViewById(R.id.gv_file);
		tap(grid, find(grid, "door1"));
		// The shared static slot is emptied once the list is built so later tests do not see it.
		GlobalUtil.luxiangFile[0] = "";
		ListView list = (ListView) activity.findViewById(R.id.lv_file);
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals(View.GONE, grid.getVisibility());
		assertEquals(1, list.getAdapter().getCount());
		assertEquals(video, list.getAdapter().getItem(0));

		// A recording tap starts an outside ACTION_VIEW intent with the file URI and the video/mp4
		// type, not an app screen.
		tap(list, 0);
		Intent play = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, play.getAction());
		assertEquals(Uri.fromFile(video), play.getData());
		assertEquals("video/mp4", play.getType());
	}

	@Test
	public void editModeDeletesOneFileAndCleanDeletesAll() {
		// Three snapshots of one device on channels 1 to 3, so that device's file list holds three
		// files.
		FileManager.savePhoto(RuntimeEnvironment.getApplication(), frame, "door1", 1);
		FileManager.savePhoto(RuntimeEnvironment.getApplication(), frame, "door1", 2);
		FileManager.savePhoto(RuntimeEnvironment.getApplication(), frame, "door1", 3);
		FileManagerActivity activity = Robolectric.buildActivity(FileManagerActivity.class).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.lv_file);
		// Row 0 is the device entry; tapping it opens its three files.
		tap(list, 0);
		assertEquals(3, list.getAdapter().getCount());

		// Edit mode shows the clean button and a delete marker on each row; a row tap then asks
		// for confirmation instead of opening the file.
		activity.findViewById(R.id.btn_edite).performClick();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_clean).getVisibility());
		View row = list.getAdapter().getView(1, null, list);
		assertEquals(View.VISIBLE, row.findViewById(R.id.item_delected_image).getVisibility());
		// The file is taken before deleting because the adapter positions shift after removal.
		File second = (File) list.getAdapter().getItem(1);
		tap(list, 1);
		confirm();
		assertFalse(second.exists());
		assertEquals(2, list.getAdapter().getCount());

		// Clean removes every file of the device, checked both in the adapter and on disk through
		// getPictures.
		activity.findViewById(R.id.btn_clean).performClick();
		confirm();
		assertEquals(0, list.getAdapter().getCount());
		assertEquals(0, FileManager.getPictures("door1").length);
	}
}
