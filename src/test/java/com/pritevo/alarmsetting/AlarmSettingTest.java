package com.pritevo.alarmsetting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.provider.Settings;

import com.pritevo.mobileeyedoor.humovi.R;
import com.video.h264.GlobalUtil;

import common.device.EyeDeviceInfo;
import common.device.EyeDeviceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import pushserver.PushServer;

/**
 * A device's alarm switch, as the device list and the device screen use it, against the push
 * server stand-in: on, off, and a request the server refuses.
 */
@RunWith(RobolectricTestRunner.class)
public class AlarmSettingTest {
	private PushServer server;
	private Activity screen;
	private String token;

	@Before
	public void setUp() throws Exception {
		server = PushServer.start();
		screen = Robolectric.buildActivity(Activity.class).setup().get();
		token = GlobalUtil.push_IDPrefix + "/"
				+ Settings.Secure.getString(screen.getContentResolver(), Settings.Secure.ANDROID_ID);
		EyeDeviceManager.getInstance().setContext(screen);
		EyeDeviceManager.getInstance().loadStoreAll();
	}

	@Test
	public void switchesTheAlarmOnAndOffAndStoresIt() throws Exception {
		EyeDeviceInfo device = storedDevice("Front door", "GID" + System.nanoTime());
		new AlarmSetting(screen, device).alarmSet(device.getAlarmOpen());
		awaitToast(R.string.enalasucc);
		assertEquals("1", server.alarmOf(token, device.getUID()));
		assertEquals(1, reloaded("Front door").getAlarmOpen());

		new AlarmSetting(screen, device).alarmSet(device.getAlarmOpen());
		awaitToast(R.string.offalasucc);
		assertEquals("0", server.alarmOf(token, device.getUID()));
		assertEquals(0, reloaded("Front door").getAlarmOpen());
	}

	@Test
	public void refusedSwitchShowsTheFailureAndKeepsTheAlarmOff() throws Exception {
		EyeDeviceInfo device = storedDevice("No id", "");
		new AlarmSetting(screen, device).alarmSet(device.getAlarmOpen());
		awaitToast(R.string.enalafail);
		assertNull(server.alarmOf(token, ""));
		assertEquals(0, reloaded("No id").getAlarmOpen());
	}

	private static EyeDeviceInfo storedDevice(String name, String uid) {
		EyeDeviceInfo device = EyeDeviceManager.getInstance().createDeviceInfo(name);
		device.setUID(uid);
		device.setAlarmOpen(0);
		EyeDeviceManager.getInstance().saveStore(name);
		return device;
	}

	private EyeDeviceInfo reloaded(String name) {
		EyeDeviceManager stored = new EyeDeviceManager();
		stored.setContext(screen);
		stored.loadStoreAll();
		return stored.getDeviceInfo(name);
	}

	private void awaitToast(int text) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (screen.getString(text).equals(ShadowToast.getTextOfLatestToast()))
				return;
			Thread.sleep(50);
		}
		assertEquals(screen.getString(text), ShadowToast.getTextOfLatestToast());
	}
}
