package com.pritevo;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import com.pritevo.mobileeyedoor.plus.AlarmListener;
import com.scott.crash.CrashHandler;

import common.device.EyeDeviceInfo;
import common.device.EyeDeviceManager;
import common.file.FileValues;

/**
 * Each test starts as a fresh install would: an empty device store and no devices in memory.
 * (Robolectric keeps the app's static state between tests and deletes its storage after each.)
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	@Before
	public void freshInstall() throws Exception {
		File project = new File(FileValues.PROJECT_PATH);
		project.mkdirs();
		new File(project, "sydefen_database_20160805.db").delete();
		restartProcess();
	}

	/** The app's devices in memory are gone, as in a new process the app has just started. */
	private static void restartProcess() throws Exception {
		Field instance = EyeDeviceManager.class.getDeclaredField("mInstance");
		instance.setAccessible(true);
		instance.set(null, null);
		EyeDeviceManager.getInstance().setContext(RuntimeEnvironment.getApplication());
	}

	/**
	 * A main screen a test made stays registered for crashes (and would end the test run at one)
	 * and for alarms; the app has one main screen at a time.
	 */
	@After
	public void forgetMainScreens() throws Exception {
		CrashHandler.getInstance().setErrorCallBack(null);
		Field alarmListeners = AlarmListener.class.getDeclaredField("listenerList");
		alarmListeners.setAccessible(true);
		((List<?>) alarmListeners.get(null)).clear();
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The dialog the app showed last, once the main looper has run. */
	protected static AlertDialog dialog() {
		idle();
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Stores a device as the add screen does, then forgets it in memory as a restart would. */
	protected static void storeDevice(String name, String uid, String password) throws Exception {
		EyeDeviceManager manager = EyeDeviceManager.getInstance();
		EyeDeviceInfo device = manager.createDeviceInfo(name);
		device.setUID(uid);
		device.setUser("admin");
		device.setPassword(password);
		device.setChanTotal((byte) 1);
		manager.saveStore(name);
		manager.close();
		restartProcess();
	}
}
