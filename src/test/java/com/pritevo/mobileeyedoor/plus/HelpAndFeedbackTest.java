/*
 * Walks the help and feedback screens under Robolectric, replaying each captured start intent into
 * a real build of the next activity. The first test checks the shown version, that help opened
 * from this page hides its more button, and that the back and close buttons finish their screens.
 * The second starts help with the neetButton extra set, under which the more button opens
 * MainActivity and finishes help.
 */
package com.pritevo.mobileeyedoor.plus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.pritevo.AppTestBase;
import com.pritevo.mobileeyedoor.humovi.R;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Job 2: the help and feedback pages. */
public class HelpAndFeedbackTest extends AppTestBase {
	@Test
	public void helpFeedbackAndVersion() {
		HelpAndFeedbackActivity screen = Robolectric.buildActivity(HelpAndFeedbackActivity.class).setup().get();
		// The version label is expected to read 1.0.
		assertEquals("1.0", ((TextView) screen.findViewById(R.id.help_and_feedback_version)).getText().toString());
		screen.findViewById(R.id.help_and_feedback_help).performClick();
		Intent help = shadowOf(screen).getNextStartedActivity();
		assertEquals(HelpActivity.class.getName(), help.getComponent().getClassName());
		HelpActivity helpScreen = Robolectric.buildActivity(HelpActivity.class, help).setup().get();
		// Help started from this page carries no extra, so its more button stays gone.
		assertEquals(View.GONE, helpScreen.findViewById(R.id.help_activity_more).getVisibility());

		screen.findViewById(R.id.help_and_feedback_feedback).performClick();
		Intent feedback = shadowOf(screen).getNextStartedActivity();
		FeedbackActivity feedbackScreen = Robolectric.buildActivity(FeedbackActivity.class, feedback).setup().get();
		feedbackScreen.findViewById(R.id.feedback_activity_back).performClick();
		// Back on the feedback screen finishes only that screen; the help page is closed
		// separately below.
		assertTrue(feedbackScreen.isFinishing());
		screen.findViewById(R.id.help_and_feedback_close).performClick();
		assertTrue(screen.isFinishing());
	}

	@Test
	public void helpFromTheStartGoesOnToTheMainScreen() {
		Intent start = new Intent().putExtra("neetButton", "yes");
		HelpActivity help = Robolectric.buildActivity(HelpActivity.class, start).setup().get();
		help.findViewById(R.id.help_activity_more).performClick();
		assertEquals(MainActivity.class.getName(), shadowOf(help).getNextStartedActivity().getComponent().getClassName());
		assertTrue(help.isFinishing());
	}
}
