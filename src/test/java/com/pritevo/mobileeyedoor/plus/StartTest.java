package com.pritevo.mobileeyedoor.plus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.pritevo.AppTestBase;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Job 1: the start goes to the help pages without devices, to the main screen with them. */
public class StartTest extends AppTestBase {
	@Test
	public void withoutDevicesTheStartOpensHelpWithItsButton() {
		LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		Intent next = shadowOf(loading).getNextStartedActivity();
		assertEquals(HelpActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("yes", next.getStringExtra("neetButton"));
	}

	@Test
	public void withAStoredDeviceTheStartOpensTheMainScreenAfterTwoSeconds() throws Exception {
		storeDevice("door", "GID00001", "123456");
		LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
		assertNull(shadowOf(loading).getNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertEquals(MainActivity.class.getName(), shadowOf(loading).getNextStartedActivity().getComponent().getClassName());
	}
}
