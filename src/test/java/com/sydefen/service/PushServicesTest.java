/*
 * Exercises the push service with a real MQTT broker and PushServer. @Before starts PushServer and
 * registers a receiver that gathers every push, status and IP-check broadcast into received. It
 * also starts the service that ActionStart requested, and connects a test MQTT client that
 * publishes to the phone's topic, which is its token. Tests publish and then poll received through
 * await, which idles the main looper between checks. They read what the service parsed, scheduled,
 * sent or restarted.
 */
package com.sydefen.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.jaldezo.ltpush.CheckIPNetwork;
import com.jaldezo.ltpush.HeartbeatFixer.HeartbeatReceiver;
import com.jaldezo.ltpush.LTPushServiceWrapper;
import com.jaldezo.ltpush.gcm.LTGcmPush;
import com.sydefen.LTConstants;
import com.sydefen.LTPushSevices;
import com.sydefen.net.BeanCollections.DeviceBean;
import com.sydefen.net.INetResponse;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

import pushserver.PushServer;

/**
 * The push service against the MQTT broker of the setting door.push.broker (mosquitto, started
 * by .ci/run) and the push server stand-in: alarms published to the phone's topic come out as
 * "Push_Data" broadcasts in their three forms, and the service keeps alive, drops and adds its
 * broker, and checks the network. Each wait is bounded. (The alarm screens: AlarmPushTest.)
 */
@RunWith(RobolectricTestRunner.class)
public class PushServicesTest {
	private static final String BROKER = LTConstants.getCustomizePushUrl();
	/**
	 * The nanoTime suffix gives each test its own topics, so messages from other runs can't be
	 * mistaken for this one's.
	 */
	private final String appName = "door" + System.nanoTime();
	private final String token = appName + "/phone1";
	/**
	 * The test reads the list while broadcasts keep adding to it.
	 */
	private final List<Intent> received = new CopyOnWriteArrayList<Intent>();
	private Application app;
	private ServiceController<PushServices> service;
	private MqttClient broker;

	@Before
	public void startService() throws Exception {
		PushServer.start();
		app = RuntimeEnvironment.getApplication();
		BroadcastReceiver collect = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				received.add(intent);
			}
		};
		IntentFilter filter = new IntentFilter(PushServices.BD_ACTION_NAME);
		filter.addAction(PushServices.BD_ACTION_STATUS);
		filter.addAction(CheckIPNetwork.LTPUSH_CHECK_IP_NETWORK);
		app.registerReceiver(collect, filter, Context.RECEIVER_NOT_EXPORTED);
		LTPushSevices push = LTPushSevices.getSingleton().setDebugMode(true);
		push.PushInit(app, token);
		push.ActionStart(app);
		Intent start = shadowOf(app).getNextStartedService();
		// ActionStart may start other services first; those are skipped until the PushServices
		// intent.
		while (!start.getComponent().getClassName().equals(PushServices.class.getName()))
			start = shadowOf(app).getNextStartedService();
		service = Robolectric.buildService(PushServices.class, start).create().startCommand(0, 1);
		// the system's broadcast when the phone is online
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// The broker setting is "host:port"; the test client gets its own client id.
		broker = new MqttClient("tcp://" + BROKER, "test" + System.nanoTime(), new MemoryPersistence());
		broker.connect();
	}

	@After
	public void stopService() throws Exception {
		// The restart test has already destroyed the service and cleared the field.
		if (service != null)
			service.destroy();
		broker.disconnect();
		broker.close();
	}

	@Test
	public void alarmsOnTheBrokerReachTheAppInTheirThreeForms() throws Exception {
		// The pipe form carrying the GID in its second field becomes type 1, with name, channel,
		// type and time taken from the bracketed part.
		AlarmMessage device = publishUntilReceived("k1|GID0042|0|3|1|LTSM[Front door][0][Motion][20240101120000]");
		assertEquals(1, device.getAlarmType());
		assertEquals("GID0042", device.getGid());
		assertEquals("Front door", device.getDeviceName());
		assertEquals("0", device.getChannelId());
		assertEquals("Motion", device.getTypeName());
		assertEquals("20240101120000", device.getAlarmTime());

		// The six bracketed fields become type 0, and the alarm info is built from labelled lines.
		AlarmMessage sensor = publishUntilReceived("[Porch]|[1]|[Door open]|[20240102080000]|[Contact]|[gw7]");
		assertEquals(0, sensor.getAlarmType());
		assertEquals("Porch", sensor.getDeviceName());
		assertEquals("1", sensor.getChannelId());
		assertEquals("Door open", sensor.getTypeName());
		assertEquals("\nname:Porch\nchannel:1\nalarmtype :Door open\nalarmtime:20240102080000", sensor.getAlarminfo());

		// A message that starts with the token and has type 2 is a prompt whose text is the third
		// field.
		AlarmMessage prompt = publishUntilReceived(token + "|2|Battery low|none|LTSM");
		assertEquals(2, prompt.getAlarmType());
		assertEquals("Battery low", prompt.getMessage());
	}

	@Test
	public void promptsWithoutTheirLastFieldsArriveToo() throws Exception {
		AlarmMessage empty = publishUntilReceived(token + "|2|Door left open||");
		assertEquals("Door left open", empty.getMessage());
		// The info is passed as the assert message, so a failure shows it.
		assertTrue(empty.getAlarminfo(), empty.getAlarminfo().endsWith("\nremark:\npemname:"));
		AlarmMessage four = publishUntilReceived(token + "|2|Battery low|none");
		assertTrue(four.getAlarminfo(), four.getAlarminfo().endsWith("\nremark:none\npemname:"));
	}

	@Test
	public void serviceKeepsAliveDropsAndAddsItsBrokerAndChecksTheNetwork() throws Exception {
		// Splitting at the last colon gives "localhost" and 1883 from "localhost:1883".
		String host = BROKER.substring(0, BROKER.lastIndexOf(':'));
		int port = Integer.parseInt(BROKER.substring(BROKER.lastIndexOf(':') + 1));
		List<String> statuses = new ArrayList<String>();
		// At this point only the create and start statuses have been broadcast, in that order.
		for (Intent intent : received)
			if (intent.hasExtra("CONNECT_STATUS"))
				statuses.add(LTPushSevices.getSingleton().getStatusMessage(intent));
		assertEquals(Arrays.asList("STATUS_CREATE", "SERVICE_START"), statuses);
		Intent ip = await(() -> first(CheckIPNetwork.LTPUSH_CHECK_IP_NETWORK) != null, 10000)
				? first(CheckIPNetwork.LTPUSH_CHECK_IP_NETWORK) : null;
		assertEquals("127.0.0.1", ip.getStringExtra(CheckIPNetwork.SELF_IP));
		boolean heartbeat = false;
		// The heartbeat counts as scheduled when any alarm's PendingIntent targets
		// HeartbeatReceiver.
		for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms())
			heartbeat |= alarm.operation != null && HeartbeatReceiver.class.getName()
					.equals(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
		assertTrue("heartbeat scheduled on the network change", heartbeat);
		publishUntilReceived("[Hall]|[0]|[Bell]|[20240103090000]|[Button]|[gw1]");

		List<MqttMessage> keepAlives = new CopyOnWriteArrayList<MqttMessage>();
		broker.setCallback(new MqttCallback() {
			public void connectionLost(Throwable cause) {
			}

			public void messageArrived(String topic, MqttMessage message) {
				// Retained messages on the topic are skipped, so only a keep-alive sent now
				// counts.
				if (!message.isRetained())
					keepAlives.add(message);
			}

			public void deliveryComplete(IMqttDeliveryToken t) {
			}
		});
		broker.subscribe(appName + "/keepalive");
		// The keep-alive action is delivered as a second start command.
		service.withIntent(new Intent(app, PushServices.class).setAction("GoLk_KEEP_ALIVE")).startCommand(0, 2);
		assertTrue("keep-alive sent", await(() -> !keepAlives.isEmpty(), 10000));

		LTPushSevices.getSingleton().DeleteConnection(host, port);
		shadowOf(Looper.getMainLooper()).idle();
		// The idle and the pause give the dropped client time to disconnect before the publish.
		Thread.sleep(500);
		received.clear();
		broker.publish(token, new MqttMessage("[Gate]|[0]|[Bell]|[20240103091000]|[Button]|[gw1]".getBytes()));
		// Publishing once, the alarm must not arrive within 1.5 s.
		assertFalse("no alarm once the broker is dropped", await(() -> first(PushServices.BD_ACTION_NAME) != null, 1500));

		LTPushSevices.getSingleton().AddNewConnection(host, port);
		publishUntilReceived("[Yard]|[0]|[Bell]|[20240103092000]|[Button]|[gw1]");
	}

	@Test
	public void wrapperAddsABrokerAgainAfterDeletingIt() throws Exception {
		String host = BROKER.substring(0, BROKER.lastIndexOf(':'));
		int port = Integer.parseInt(BROKER.substring(BROKER.lastIndexOf(':') + 1));
		LTPushServiceWrapper wrapper = LTPushServiceWrapper.getSingleton();
		wrapper.PushInit(app, token);
		wrapper.gcmOpenCallBack(false, ""); // no GCM token: MQTT
		wrapper.AddNewConnection(host, port);
		publishUntilReceived("[Shed]|[0]|[Bell]|[20240103093000]|[Button]|[gw1]");
		wrapper.DeleteConnection(host, port);
		shadowOf(Looper.getMainLooper()).idle();
		wrapper.AddNewConnection(host, port);
		// A fresh alarm after the second add shows that the deleted broker can be added again.
		publishUntilReceived("[Barn]|[0]|[Bell]|[20240103094000]|[Button]|[gw1]");
	}

	@Test
	public void gcmAppTokenIsTheAndroidIdAndAFailedRegistrationIsAddedAgain() throws Exception {
		LTGcmPush gcm = LTGcmPush.getInstance();
		gcm.start(app);
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a16b0c0d");
		String id = "/a16b0c0d";
		// Clearing the cached token makes getAppToken compute it again.
		gcm.sAppToken = null;
		assertTrue(gcm.getAppToken(), gcm.getAppToken().endsWith(id)); // no device ID, no Wi-Fi MAC
		gcm.sAppToken = null;
		shadowOf(app.getSystemService(TelephonyManager.class)).setReadPhoneStatePermission(false); // Android 10+
		assertTrue(gcm.getAppToken(), gcm.getAppToken().endsWith(id));
		shadowOf(app.getSystemService(TelephonyManager.class)).setReadPhoneStatePermission(true);

		// A unique GCM token keeps the server's record for this run apart from others.
		gcm.sGcmToken = "gcm" + System.nanoTime();
		DeviceBean device = new DeviceBean();
		device.devno = "hu0016gcm";
		List<Integer> results = new CopyOnWriteArrayList<Integer>();
		// With the server stopped the first registration reports COMMUNICATE_ERROR; after
		// restarting it, the retry succeeds and the server holds alarm "1" for that token and
		// device.
		PushServer.stop();
		gcm.openDevicePushSever(device, results::add);
		await(() -> results.size() == 1, 10000);
		PushServer server = PushServer.start();
		gcm.openDevicePushSever(device, results::add);
		await(() -> results.size() == 2, 10000);
		assertEquals(Arrays.asList(INetResponse.COMMUNICATE_ERROR, INetResponse.SUCCESSFUL), results);
		assertEquals("1", server.alarmOf(gcm.sGcmToken, "hu0016gcm"));
	}

	@Test
	public void serviceThatWentDownIsStartedAgainByTheLogService() {
		// killed by the system, it is started again with its last intent
		assertEquals(Service.START_REDELIVER_INTENT, service.get().onStartCommand(new Intent(app, PushServices.class), 0, 3));
		Robolectric.buildService(LogService.class).create();
		// Clearing what has started so far leaves only the restart that LogService makes.
		shadowOf(app).clearStartedServices();
		service.destroy();
		// Cleared so that @After doesn't destroy the service a second time.
		service = null;
		// Runs what LogService posted once the service went down.
		shadowOf(Looper.getMainLooper()).idle();
		Intent again = shadowOf(app).getNextStartedService();
		assertEquals(PushServices.class.getName(), again.getComponent().getClassName());
		assertEquals(PushServices.ACTION_START, again.getAction());
	}

	/** Publishes to the phone's topic until the alarm comes out (the client may still be connecting). */
	private AlarmMessage publishUntilReceived(String text) throws Exception {
		// Within 15 s, publishing again each 500 ms; a message sent before the client has
		// subscribed is lost, so one publish isn't enough.
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			broker.publish(token, new MqttMessage(text.getBytes()));
			if (await(() -> alarm(text) != null, 500))
				return alarm(text);
		}
		throw new AssertionError("no alarm for " + text);
	}

	private AlarmMessage alarm(String text) {
		for (Intent intent : received) {
			// Intents that are not alarms, such as status ones, give null; a match needs the
			// original text unchanged.
			AlarmMessage message = AlarmMessage.getAlarmMessage(intent);
			if (message != null && text.equals(message.getOrgAlarmInfo()))
				return message;
		}
		return null;
	}

	private Intent first(String action) {
		for (Intent intent : received)
			if (action.equals(intent.getAction()))
				return intent;
		return null;
	}

	/**
	 * The do-while checks at least once even for a short limit, and idles first so queued
	 * broadcasts reach received before the check.
	 */
	private static boolean await(BooleanSupplier condition, long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		do {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return true;
			Thread.sleep(50);
		} while (System.currentTimeMillis() < end);
		return false;
	}
}
