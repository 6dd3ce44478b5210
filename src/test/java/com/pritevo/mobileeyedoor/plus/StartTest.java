/*
 * Starts LoadingActivity under Robolectric and checks which screen it opens next and what the
 * device store keeps. With no device stored, help opens at once with neetButton "yes". With one
 * stored, the main screen opens only once two seconds of looper time have passed.
 */
package com.pritevo.mobileeyedoor.plus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.pritevo.AppTestBase;

import common.device.EyeDeviceManager;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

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
		// 1900 ms starts nothing; 200 ms more crosses two seconds, and MainActivity starts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
		assertNull(shadowOf(loading).getNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertEquals(MainActivity.class.getName(), shadowOf(loading).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void theDeviceStoreKeepsTheAppsContextOnceTheStartIsGone() throws Exception {
		Robolectric.buildActivity(LoadingActivity.class).setup().pause().stop().destroy();
		Field context = EyeDeviceManager.class.getDeclaredField("mContext");
		context.setAccessible(true);
		// After the loading screen is destroyed, the manager's mContext must be the Application
		// itself, not the activity.
		assertSame(RuntimeEnvironment.getApplication(), context.get(EyeDeviceManager.getInstance()));
	}
}
