/*
 * Checks that an uncaught exception on any thread makes CrashHandler restart the app at
 * LoadingActivity with the error origin. The test goes from the loading screen to the main screen.
 * It then blocks the handler's process exit through a security manager, and reads the restart
 * intent that the main screen queued.
 */
package com.scott.crash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.pritevo.AppTestBase;
import com.pritevo.mobileeyedoor.plus.LoadingActivity;
import com.pritevo.mobileeyedoor.plus.MainActivity;
import com.video.h264.GlobalUtil;

import java.security.Permission;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Job 26: a crash on any thread of the running app restarts it at its start. */
public class CrashHandlerTest extends AppTestBase {
	@Test
	public void aCrashRestartsTheAppAtItsStart() throws Exception {
		// The app's start installs the handler as the default for every thread.
		assertSame(CrashHandler.getInstance(), Thread.getDefaultUncaughtExceptionHandler());
		storeDevice("door", "hu0026crash", "888888");
		LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		// Two seconds of looper time let the loading screen start the main screen.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(loading).getNextStartedActivity()).setup().get();
		// the app ends its process after queueing the restart; here the end is refused instead
		SecurityManager given = System.getSecurityManager();
		// Every permission is allowed except exit, which throws so that the test can see the
		// status instead of the JVM stopping.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission permission) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		Thread crashing = new Thread(() -> {
			throw new IllegalStateException("crash");
		});
		try {
			crashing.start();
			crashing.join();
			// The exit is expected while the main looper runs what the handler queued; reaching
			// fail means nothing ended the app.
			shadowOf(Looper.getMainLooper()).idle();
			fail("the app goes on after a crash");
		} catch (SecurityException ended) {
			assertEquals("exit 1", ended.getMessage());
		} finally {
			// Restores the earlier manager, even when the assertions fail.
			System.setSecurityManager(given);
		}
		// Runs what is still queued, so the restart intent is recorded against the main screen.
		shadowOf(Looper.getMainLooper()).idle();
		Intent restart = shadowOf(main).getNextStartedActivity();
		assertEquals(LoadingActivity.class.getName(), restart.getComponent().getClassName());
		assertEquals(GlobalUtil.fromError, restart.getIntExtra("comefrom", -1));
	}
}
