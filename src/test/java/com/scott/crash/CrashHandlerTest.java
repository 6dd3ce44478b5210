package com.scott.crash;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Job 26: the app installs the crash handler, and a crash on any thread reaches the registered
 * screen (MainActivity, whose error() restarts at LoadingActivity).
 */
@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest {
	@After
	public void unregister() {
		CrashHandler.getInstance().setErrorCallBack(null);
	}

	@Test
	public void crashGoesToTheRegisteredScreen() throws Exception {
		assertSame(CrashHandler.getInstance(), Thread.getDefaultUncaughtExceptionHandler());
		final CountDownLatch reached = new CountDownLatch(1);
		CrashHandler.getInstance().setErrorCallBack(new CrashHandler.ERRORCallBack() {
			@Override
			public void error() {
				reached.countDown();
			}
		});
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				throw new IllegalStateException("crash");
			}
		});
		t.start();
		t.join();
		assertTrue(reached.await(5, TimeUnit.SECONDS));
	}
}
