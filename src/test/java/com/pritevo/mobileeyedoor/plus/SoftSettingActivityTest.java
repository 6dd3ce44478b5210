/*
 * Opens SoftSettingActivity under Robolectric and checks the flags SoftSettingDB.getParam_System
 * returns before and after clicks. A second instance of the screen must show the same picks
 * checked.
 */
package com.pritevo.mobileeyedoor.plus;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.CompoundButton;

import com.dorberio.adapter.SoftSettingDB;
import com.pritevo.mobileeyedoor.humovi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 3: the software settings screen stores the choices that MainActivity reads back. */
@RunWith(RobolectricTestRunner.class)
public class SoftSettingActivityTest {
	private static boolean checked(Activity a, int id) {
		return ((CompoundButton) a.findViewById(id)).isChecked();
	}

	@Test
	public void choicesAreStoredAndShownAgain() {
		Activity first = Robolectric.buildActivity(SoftSettingActivity.class).setup().get();
		// Nothing stored yet: one view, original video.
		assertTrue(checked(first, R.id.softsetting_screensetting_single));
		assertTrue(checked(first, R.id.softsetting_videomode_original));
		// With nothing stored, the five flags start as true, true, false, true, true.
		assertArrayEquals(new boolean[] { true, true, false, true, true }, SoftSettingDB.getParam_System(first));

		int[] picks = { R.id.softsetting_screensetting_four, R.id.softsetting_videomode_covered,
				R.id.softsetting_receivesetting_quality, R.id.softsetting_playmodesetting_out,
				R.id.softsetting_autoplay };
		for (int id : picks)
			first.findViewById(id).performClick();
		// [0] single view, [1] real time, [2] autoplay, [3] home, [4] original style
		assertArrayEquals(new boolean[] { false, false, true, false, false }, SoftSettingDB.getParam_System(first));

		// A new instance reads the stored choices, so every clicked button must show checked.
		Activity again = Robolectric.buildActivity(SoftSettingActivity.class).setup().get();
		for (int id : picks)
			assertTrue(checked(again, id));
	}
}
