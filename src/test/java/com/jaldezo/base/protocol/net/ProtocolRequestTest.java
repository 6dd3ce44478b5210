/*
 * Runs Lock requests under Robolectric against the devices listed in the door.devices property and
 * checks the answer each callback gets. devices() resets DoorDevices before each test, so a
 * password changed in one test does not carry into the next. into turns a callback into "ok" or
 * the error code, stored in an AtomicReference. await polls that reference while idling the main
 * looper, so that posted callbacks can run.
 */
package com.jaldezo.base.protocol.net;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.jaldezo.base.protocol.interfaces.Lock;
import com.jaldezo.base.video.bean.DeviceInfo;

import doordevice.DoorDevices;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

/** Requests through ProtocolRequest reach the device stand-in and change its state. */
@RunWith(RobolectricTestRunner.class)
public class ProtocolRequestTest {
	@Before
	public void devices() {
		// Lists HU0001PRQ as the only device, with 888888 as the password the tests expect to open
		// it.
		System.setProperty("door.devices", "HU0001PRQ:888888");
		DoorDevices.reset();
	}

	private static DeviceInfo device(String gid) {
		DeviceInfo d = new DeviceInfo();
		d.did = "1";
		d.devGid = gid;
		d.devAccount = "admin";
		d.devPassword = "888888";
		return d;
	}

	/** "ok" or the failure code, once the request has been answered. */
	private static String await(AtomicReference<String> result) throws InterruptedException {
		// Polls at most 500 times at 10 ms each, about 5 s. If no answer arrives it returns null
		// and the caller's assertEquals fails.
		for (int i = 0; i < 500 && result.get() == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		return result.get();
	}

	private static IResultCallBack into(final AtomicReference<String> result) {
		return new IResultCallBack() {
			public void onSucceed(Object resultObj) {
				result.set("ok");
			}

			public void onFailed(int errorCode) {
				// Failures are stored as the decimal error code. A wrong password gives "2" in
				// these tests.
				result.set("" + errorCode);
			}
		};
	}

	private static String unlock(String gid, String pwd) throws InterruptedException {
		AtomicReference<String> result = new AtomicReference<String>();
		Lock.unLock(device(gid), pwd, into(result));
		return await(result);
	}

	@Test
	public void unlockPasswordIsCheckedAndChangedOnTheDevice() throws Exception {
		// The wrong password is refused with code 2, and the device stays usable.
		assertEquals("ok", unlock("HU0001PRQ", "888888"));
		assertEquals("2", unlock("HU0001PRQ", "123456"));

		AtomicReference<String> changed = new AtomicReference<String>();
		// After the change, the new password opens the lock and the old one gets code 2.
		Lock.editPassword(device("HU0001PRQ"), "888888", "4321", into(changed));
		assertEquals("ok", await(changed));
		assertEquals("ok", unlock("HU0001PRQ", "4321"));
		assertEquals("2", unlock("HU0001PRQ", "888888"));
	}

	@Test
	public void anOfflineDeviceFailsAtOnce() throws Exception {
		// HU0009NONE is not in door.devices, so the request fails with TLV_T_CONNECT_FAILED.
		assertEquals("" + IProtocolResponse.TLV_T_CONNECT_FAILED, unlock("HU0009NONE", "888888"));
	}

	@Test
	public void requestsQueuedTogetherEachGetTheirOwnAnswer() throws Exception {
		AtomicReference<String> right = new AtomicReference<String>();
		AtomicReference<String> wrong = new AtomicReference<String>();
		// Both requests are sent before either is awaited, so each answer must reach its own
		// callback and not the other.
		Lock.unLock(device("HU0001PRQ"), "888888", into(right));
		Lock.unLock(device("HU0001PRQ"), "123456", into(wrong));
		assertEquals("ok", await(right));
		assertEquals("2", await(wrong));
	}
}
