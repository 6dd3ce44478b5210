/*
 * Drives the alarm on/off switches and the alarm push path through real screens. Each switch step
 * is checked three ways: by the toast it shows, by the value PushServer holds for this phone's
 * token and the device UID, and by the value read back from the device store. Helpers store a
 * device, tap the list's switch, read the stored alarm and poll the main looper for a toast, so
 * the screens' background requests can finish. The push tests feed alarms in over MQTT, a GCM
 * broadcast or the GCM service, then check the alarm screen's text and what its button starts.
 */
package com.pritevo.mobileeyedoor.plus;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.jaldezo.base.video.playstate.PlayArguments;
import com.pritevo.alarmsetting.AlarmSetting;
import com.jaldezo.ltpush.gcm.LTGcmListenerService;
import com.jaldezo.ltpush.gcm.LTGcmReceiver;
import com.pritevo.AppTestBase;
import com.pritevo.mobileeyedoor.humovi.R;
import com.sun.net.httpserver.HttpServer;
import com.sydefen.LTConstants;
import com.sydefen.net.HttpUtil;
import com.sydefen.service.AlarmMessage;
import com.sydefen.service.LogService;
import com.sydefen.service.PushServices;
import com.sydefen.utils.RC4_Base64_encode_decode;
import com.video.h264.GlobalUtil;

import common.device.EyeDeviceManager;
import doordevice.DoorDevices;
import pushserver.PushServer;
import view.ui.allview.AllViewSet;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/**
 * Jobs 10 and 11 through the screens, against the push server stand-in and the MQTT broker of
 * door.push.broker (mosquitto): the alarm switch on the device list and on the device screen,
 * and an alarm pushed to the phone up to the main screen playing its channel. Waits are bounded.
 */
public class AlarmPushTest extends AppTestBase {
	/**
	 * A new PushServer is started before each test, so a test may stop it to make its next switch
	 * request fail.
	 */
	private Application app;
	private PushServer server;
	private String token;

	@Before
	public void startApp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		server = PushServer.start();
		// The phone's push identity is the app's prefix, a slash and the Android ID. It is the
		// MQTT topic an alarm is published to, and the key under which the server records switch
		// values.
		token = GlobalUtil.push_IDPrefix + "/" + Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID);
		// the alarm sound's length (Robolectric decodes no audio)
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
	}

	@Test
	public void job10AlarmSwitchOnTheDeviceList() throws Exception {
		// The first touch turns the alarm on, so the stored device starts with it off.
		DeviceListActivity list = list("porch", "hu0010list");
		touchSwitch(list);
		awaitToast(R.string.enalasucc);
		// The server records "1" or "0" as text, while the store holds the int 1 or 0.
		assertEquals("1", server.alarmOf(token, "hu0010list"));
		assertEquals(1, storedAlarm("porch"));

		touchSwitch(list);
		awaitToast(R.string.offalasucc);
		assertEquals("0", server.alarmOf(token, "hu0010list"));
		assertEquals(0, storedAlarm("porch"));

		// With the server stopped, the request fails: the enable-failure toast shows and the
		// stored value keeps its last successful 0.
		PushServer.stop();
		touchSwitch(list);
		awaitToast(R.string.enalafail);
		assertEquals(0, storedAlarm("porch"));
	}

	@Test
	public void job10AlarmSwitchOfADeviceWithBracketsInItsName() throws Exception {
		// The device is stored and looked up by its name with the brackets intact.
		touchSwitch(list("porch [back]", "hu0010brkt"));
		awaitToast(R.string.enalasucc);
		assertEquals("1", server.alarmOf(token, "hu0010brkt"));
		assertEquals(1, storedAlarm("porch [back]"));
	}

	@Test
	public void job10AddingADeviceTurnsItsAlarmOnAndTheDeviceScreenSwitchesIt() throws Exception {
		EyeDeviceManager.getInstance().setContext(app);
		SydeFenAddActivity add = Robolectric.buildActivity(SydeFenAddActivity.class, new Intent(app, SydeFenAddActivity.class)
				.putExtra("comefrom", 0).putExtra("gengxin", false).putExtra("addMode", 2)).setup().get();
		((TextView) add.findViewById(R.id.record_name)).setText("gate");
		((TextView) add.findViewById(R.id.set_uid)).setText("hu0010edit");
		((TextView) add.findViewById(R.id.set_passworld)).setText("123456");
		// Saving stores the device and then turns its alarm on in the background, so the stored
		// value is polled for up to 10 s (200 × 50 ms) before it is asserted.
		add.findViewById(R.id.save_dele).performClick();
		for (int i = 0; i < 200 && storedAlarm("gate") != 1; i++) {
			idle();
			Thread.sleep(50);
		}
		assertEquals(1, storedAlarm("gate"));
		assertEquals("1", server.alarmOf(token, "hu0010edit"));
		// The add screen is polled for up to 5 s until it finishes after the alarm request.
		for (int i = 0; i < 100 && !add.isFinishing(); i++) {
			idle();
			Thread.sleep(50);
		}
		assertTrue("the add screen closes once the alarm is on", add.isFinishing());

		// Opened with "current", the same activity edits the stored device and shows its alarm
		// group, with Open checked as stored.
		SydeFenAddActivity screen = Robolectric.buildActivity(SydeFenAddActivity.class,
				new Intent(app, SydeFenAddActivity.class).putExtra("current", "gate")).setup().get();
		assertEquals(View.VISIBLE, screen.findViewById(R.id.alarmgoup).getVisibility());
		assertTrue(((RadioButton) screen.findViewById(R.id.alarmOpen)).isChecked());
		// Each radio click sends one switch request and shows its toast once the answer is
		// handled.
		screen.findViewById(R.id.alarmClose).performClick();
		awaitToast(R.string.offalasucc);
		assertEquals("0", server.alarmOf(token, "hu0010edit"));
		assertEquals(0, storedAlarm("gate"));

		screen.findViewById(R.id.alarmOpen).performClick();
		awaitToast(R.string.enalasucc);
		assertEquals("1", server.alarmOf(token, "hu0010edit"));
		assertEquals(1, storedAlarm("gate"));

		// A failed close leaves Open checked and the stored value at 1.
		PushServer.stop();
		screen.findViewById(R.id.alarmClose).performClick();
		awaitToast(R.string.offalafail);
		assertTrue(((RadioButton) screen.findViewById(R.id.alarmOpen)).isChecked());
		assertEquals(1, storedAlarm("gate"));
	}

	/** AlarmSetting's own switch posts to pd.php (GlobalUtil.pushURL), here a server of this test. */
	@Test
	public void job10TheOldSwitchOpensAndClosesWithOneRequestEach() throws Exception {
		// The codec decodes each request query and encodes each answer.
		RC4_Base64_encode_decode codec = new RC4_Base64_encode_decode();
		List<Integer> fields = Collections.synchronizedList(new ArrayList<Integer>());
		HttpServer pd = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		pd.createContext("/pd.php", exchange -> {
			// The first two characters of the query are dropped before decoding. Splitting with
			// limit -1 keeps trailing empty fields, so they count toward n.
			int n = codec.decode2(exchange.getRequestURI().getRawQuery().substring(2)).split("\\|", -1).length;
			fields.add(n);
			// an open has 7 fields and is answered 2 (opened), a close 4 (closed)
			byte[] answer = codec.encode2(n == 7 ? "2" : "4").getBytes();
			exchange.sendResponseHeaders(200, answer.length);
			exchange.getResponseBody().write(answer);
			exchange.close();
		});
		pd.start();
		// GlobalUtil.pushURL is static and outlives this test, so its value is kept here and put
		// back in the finally block.
		String pushURL = GlobalUtil.pushURL;
		// Port 0 above let the system pick a free port, which is read back here.
		GlobalUtil.pushURL = "127.0.0.1:" + pd.getAddress().getPort();
		try {
			// The device goes into the shared manager, because AlarmSetting is given the
			// DeviceInfo taken from getInstance.
			store("gate", "hu0010old");
			EyeDeviceManager.getInstance().loadStoreAll();
			// The bare activity only gives AlarmSetting a context to show toasts in.
			Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
			AlarmSetting setting = new AlarmSetting(screen, EyeDeviceManager.getInstance().getDeviceInfo("gate"));
			// The private handler is reached by reflection so its result messages can be sent
			// straight to it.
			Field field = AlarmSetting.class.getDeclaredField("AlarmHandler");
			field.setAccessible(true);
			Handler handler = (Handler) field.get(setting);
			handler.sendEmptyMessage(AlarmSetting.OPEN_ALARM_SUC);
			awaitToast(R.string.enalasucc);
			assertEquals(1, storedAlarm("gate"));
			handler.sendEmptyMessage(AlarmSetting.ALREADY_ADD); // shown as closing
			awaitToast(R.string.offalasucc);
			assertEquals(0, storedAlarm("gate"));
			// doAlarmAction with 0 and the UID sends an open request, which the server answers 2.
			setting.doAlarmAction(0, "hu0010old");
			awaitToast(R.string.enalasucc);
			assertEquals(1, storedAlarm("gate"));
			// Exactly three requests reached pd.php; by their field counts they were an open, a
			// close and an open.
			assertEquals("[7, 4, 7]", fields.toString());
		} finally {
			GlobalUtil.pushURL = pushURL;
			pd.stop(0);
		}
	}

	@Test
	public void job11AlarmOnTheBrokerOpensTheAlarmScreenAndSeePlaysThatChannel() throws Exception {
		System.setProperty("door.devices", "hu0011push:888888:2");
		DoorDevices.reset();
		store("Front door", "hu0011push");
		// the app's start started the push service and its log
		List<String> started = new ArrayList<String>();
		Intent start = null;
		// Drains every service started so far, keeping each class name and the intent whose action
		// is PushServices.ACTION_START.
		for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null;) {
			started.add(intent.getComponent().getClassName());
			if (PushServices.ACTION_START.equals(intent.getAction()))
				start = intent;
		}
		assertTrue(started.toString(), started.contains(LogService.class.getName()));
		assertEquals(PushServices.class.getName(), start.getComponent().getClassName());
		// The service is built from the app's own start intent, so it runs through the same start
		// command.
		ServiceController<PushServices> service = Robolectric.buildService(PushServices.class, start).create().startCommand(0, 1);
		// The broadcast is sent only after the service has started, so anything it registered
		// while starting receives it.
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// System.nanoTime gives each run a new client id; an MQTT broker drops an older client
		// that reuses an id. MemoryPersistence writes no files.
		MqttClient broker = new MqttClient("tcp://" + LTConstants.getCustomizePushUrl(), "test" + System.nanoTime(), new MemoryPersistence());
		broker.connect();
		Intent open = null;
		try {
			// published until the service, still connecting, takes it
			for (long end = System.currentTimeMillis() + 15000; open == null && System.currentTimeMillis() < end;) {
				// The payload is pipe-separated, with the device UID in the second field; the
				// alarm screen below shows the name, channel, type and time from it.
				broker.publish(token, new MqttMessage("k1|hu0011push|1|3|1|LTSM[Front door][1][Motion][20240101120000]".getBytes()));
				// After each publish, ten 50 ms turns check for a started activity; the outer loop
				// republishes until 15 s have passed.
				for (int i = 0; i < 10 && open == null; i++) {
					Thread.sleep(50);
					idle();
					open = shadowOf(app).getNextStartedActivity();
				}
			}
		} finally {
			// The service and the client are closed even when nothing arrived, so no connection
			// outlives the test.
			service.destroy();
			broker.disconnect();
			broker.close();
		}
		// Channel field 1 shows as Channel:2, and 20240101120000 shows as 2024-01-01 12:00:00.
		MessageActivity alarm = alarmScreen(open, "Device:Front door\nChannel:2\nAlarm type:Motion\nAlarm time:2024-01-01 12:00:00\n");

		// The see button starts MainActivity with the alarm and finishes the alarm screen.
		alarm.findViewById(R.id.seeJB).performClick();
		Intent see = shadowOf(alarm).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), see.getComponent().getClassName());
		assertTrue(alarm.isFinishing());
		// the main screen acts on the alarm when its window gets the focus
		MainActivity main = Robolectric.buildActivity(MainActivity.class, see).setup().windowFocusChanged(true).get();
		AllViewSet windows = main.findViewById(R.id.view_set);
		// Playback starts in the background; up to 2 s (100 × 20 ms) is given for channel 1 of
		// "Front door" to run.
		for (int i = 0; i < 100 && !windows.isRunning("Front door", 1); i++) {
			Thread.sleep(20);
			idle();
		}
		PlayArguments playing = windows.getFocusePlayIndet();
		// The focused window plays the device by its UID and by channel index 1, which the alarm
		// screen showed as Channel:2.
		assertEquals("hu0011push", playing.gid);
		assertEquals(1, playing.channel);
		assertTrue(windows.isRunning("Front door", 1));
		// Stops every play view so that no playback carries into the next test.
		windows.closeAllPlayView();
	}

	@Test
	public void job11GcmAlarmOpensTheAlarmScreen() {
		// The message uses the same pipe format as the MQTT alarm.
		Intent gcm = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("from", "54254603689")
				.putExtra("message", "k1|hu0011gcm1|0|3|1|LTSM[Back door][0][Motion][20240104100000]");
		// Earlier starts are cleared so that the next started service is the receiver's.
		shadowOf(app).clearStartedServices();
		new LTGcmReceiver().onReceive(app, gcm);
		Intent listener = shadowOf(app).getNextStartedService();
		// The intent is resolved through the package manager, so the check holds whether it names
		// the class or only an action.
		assertEquals(LTGcmListenerService.class.getName(), app.getPackageManager().resolveService(listener, 0).serviceInfo.name);
		Robolectric.buildService(LTGcmListenerService.class, listener).create().startCommand(0, 1);
		idle();
		// Channel field 0 shows as Channel:1.
		alarmScreen(shadowOf(app).getNextStartedActivity(), "Device:Back door\nChannel:1\nAlarm type:Motion\nAlarm time:2024-01-04 10:00:00\n");
	}

	@Test
	public void job11GcmNotificationsAndPromptsWithoutTheirLastFields() {
		// A message made of the token, type 2 and a text, with two empty trailing fields, still
		// starts the message screen.
		Robolectric.buildService(LTGcmListenerService.class, new Intent("com.google.android.c2dm.intent.RECEIVE")
				.putExtra("from", "54254603689").putExtra("message", token + "|2|Door left open||")).create().startCommand(0, 1);
		idle();
		assertEquals(MessageActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

		Intent gcm = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("from", "54254603689")
				.putExtra("gcm.notification.title", "Awesome App Update");
		NotificationManager notes = app.getSystemService(NotificationManager.class);
		// getNotification(0) reads the notification posted under id 0; after each later broadcast
		// it is read again.
		new LTGcmReceiver().onReceive(app, gcm.putExtra("gcm.notification.message", "k1|hu0016a|0|3|1|LTSM[Back door][0][Motion][20240104100000]"));
		Notification shown = shadowOf(notes).getNotification(0);
		// An alarm-format message gives content text that carries the device's name.
		assertTrue(shadowOf(shown).getContentText().toString().contains("name:Back door"));
		// For the bracketed pipe format, the content intent carries the alarm, and AlarmMessage
		// parses the device name back without its brackets.
		new LTGcmReceiver().onReceive(app, gcm.putExtra("gcm.notification.message", "[Porch]|[1]|[Door open]|[20240104100100]|[Contact]|[gw7]"));
		shown = shadowOf(notes).getNotification(0);
		assertEquals("Porch", AlarmMessage.getAlarmMessage(shadowOf(shown.contentIntent).getSavedIntent()).getDeviceName());
		// With token, type 2, a text and a "none" field, the text alone becomes the content.
		new LTGcmReceiver().onReceive(app, gcm.putExtra("gcm.notification.message", token + "|2|Battery low|none"));
		assertEquals("Battery low", shadowOf(shadowOf(notes).getNotification(0)).getContentText());
	}

	@Test
	public void job10HttpKeepsTheBytesAndTypesOfPostsAndAnswers() throws Exception {
		// The server's handler thread adds to these lists while the test thread reads them.
		List<String> types = new CopyOnWriteArrayList<String>();
		List<byte[]> bodies = new CopyOnWriteArrayList<byte[]>();
		// One ASCII character plus 3000 three-byte UTF-8 characters makes a 9001-byte answer that
		// must come back as the same string.
		String answer = "x" + "門".repeat(3000);
		HttpServer echo = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		echo.createContext("/", exchange -> {
			types.add(String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type")));
			bodies.add(exchange.getRequestBody().readAllBytes());
			// /long answers the long string; any other path echoes the body it just stored, so
			// each answer shows what the app sent.
			byte[] out = exchange.getRequestURI().getPath().equals("/long") ? answer.getBytes(StandardCharsets.UTF_8) : bodies.get(bodies.size() - 1);
			exchange.sendResponseHeaders(200, out.length);
			exchange.getResponseBody().write(out);
			exchange.close();
		});
		echo.start();
		try {
			String url = "http://127.0.0.1:" + echo.getAddress().getPort() + "/";
			HttpUtil http = HttpUtil.getInstance();
			// The non-ASCII text comes back equal only if it is sent and read in the same
			// encoding.
			assertEquals("門鈴 rang", http.post(url, "門鈴 rang"));
			assertEquals(answer, http.get(url + "long"));
			// 0xff and 0x80 are not valid UTF-8 on their own, so any text conversion of this body
			// would alter them.
			byte[] binary = { (byte) 0xff, 0, (byte) 0x80, 'a' };
			List<String> results = new CopyOnWriteArrayList<String>();
			http.post(url, binary, results::add);
			// funcPost sends a JSON body; its Content-Type is checked below.
			http.funcPost(url, "{\"a\":1}", results::add);
			// the answers too, so no callback is left waiting for the next test's request
			for (int i = 0; i < 200 && results.size() < 2; i++) {
				Thread.sleep(20);
				idle();
			}
			// Requests are indexed in call order: the text post is 0, the get 1, the binary post 2
			// and funcPost 3.
			assertArrayEquals(binary, bodies.get(2));
			assertEquals("application/json", types.get(3));
		} finally {
			echo.stop(0);
		}
	}

	/**
	 * Requires the intent to open MessageActivity, builds the activity from it and compares the
	 * whole alarm text shown in JBInfo2.
	 */
	private static MessageActivity alarmScreen(Intent open, String text) {
		assertNotNull("no alarm screen", open);
		assertEquals(MessageActivity.class.getName(), open.getComponent().getClassName());
		MessageActivity screen = Robolectric.buildActivity(MessageActivity.class, open).setup().get();
		assertEquals(text, ((TextView) screen.findViewById(R.id.JBInfo2)).getText().toString());
		return screen;
	}

	/** A stored device, and the device store as the app's start (LoadingActivity) leaves it. */
	private void store(String name, String uid) throws Exception {
		storeDevice(name, uid, "888888");
		EyeDeviceManager.getInstance().setContext(app);
	}

	/** The device list showing one stored device. */
	private DeviceListActivity list(String name, String uid) throws Exception {
		store(name, uid);
		DeviceListActivity list = Robolectric.buildActivity(DeviceListActivity.class).setup().get();
		list.updataDeviceList();
		idle();
		return list;
	}

	/** A tap on the first row's alarm switch: the list acts on its touch's end. */
	private static void touchSwitch(DeviceListActivity list) {
		ExpandableListView rows = list.findViewById(R.id.lvDynamic);
		// getGroupView builds a row for group 0 from the adapter, and the touch goes straight to
		// that row's slp_alarm view.
		View alarm = rows.getExpandableListAdapter().getGroupView(0, false, null, rows).findViewById(R.id.slp_alarm);
		assertEquals(View.VISIBLE, alarm.getVisibility());
		long now = SystemClock.uptimeMillis();
		// A down and an up at (1, 1) with the same times.
		alarm.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		alarm.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
	}

	/** The device's alarm switch as stored, read back as a restart would. */
	private int storedAlarm(String name) {
		// A separate manager loads the store anew, so the value is what was saved, not the
		// in-memory copy that the screens changed.
		EyeDeviceManager stored = new EyeDeviceManager();
		stored.setContext(app);
		stored.loadStoreAll();
		return stored.getDeviceInfo(name).getAlarmOpen();
	}

	private void awaitToast(int text) throws InterruptedException {
		// Polls for up to 10 s (200 × 50 ms) until the latest toast equals the text; a different
		// toast shown later keeps the loop waiting.
		for (int i = 0; i < 200 && !app.getString(text).equals(ShadowToast.getTextOfLatestToast()); i++) {
			idle();
			Thread.sleep(50);
		}
		// Asserting after the loop reports both the expected text and the last actual text on a
		// timeout.
		assertEquals(app.getString(text), ShadowToast.getTextOfLatestToast());
	}

}
