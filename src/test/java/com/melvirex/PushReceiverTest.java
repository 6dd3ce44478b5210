package com.melvirex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.pritevo.mobileeyedoor.humovi.R;
import com.pritevo.mobileeyedoor.plus.MainActivity;
import com.pritevo.mobileeyedoor.plus.MessageActivity;
import com.sydefen.service.AlarmMessage;
import com.sydefen.service.LogService;
import com.sydefen.service.PushServices;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The app's start starts the push; a pushed alarm opens the alarm screen, whose "see" opens the main screen on it. */
@RunWith(RobolectricTestRunner.class)
public class PushReceiverTest {
	@Test
	public void appStartStartsThePushServiceAndItsLog() {
		Application app = RuntimeEnvironment.getApplication();
		List<String> started = new ArrayList<String>();
		for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null;)
			started.add(intent.getComponent().getClassName() + " " + intent.getAction());
		assertTrue(started.toString(), started.contains(LogService.class.getName() + " null"));
		assertTrue(started.toString(), started.contains(PushServices.class.getName() + " " + PushServices.ACTION_START));
	}

	@Test
	public void alarmOpensTheAlarmScreenAndSeeOpensThatDeviceAndChannel() {
		Application app = RuntimeEnvironment.getApplication();
		// the alarm sound's length (Robolectric decodes no audio)
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
		AlarmMessage alarm = new AlarmMessage();
		alarm.setDeviceName("Front door");
		alarm.setChannelId("0");
		alarm.setTypeName("Motion");
		alarm.setAlarmTime("20240101120000");
		alarm.setGid("GID0042");
		app.sendBroadcast(new Intent(PushServices.BD_ACTION_NAME).setPackage(app.getPackageName()).putExtra("Push_Data", alarm));
		shadowOf(Looper.getMainLooper()).idle();

		Intent open = shadowOf(app).getNextStartedActivity();
		assertEquals(MessageActivity.class.getName(), open.getComponent().getClassName());
		MessageActivity screen = Robolectric.buildActivity(MessageActivity.class, open).setup().get();
		assertEquals("Device:Front door\nChannel:1\nAlarm type:Motion\nAlarm time:2024-01-01 12:00:00\n",
				((TextView) screen.findViewById(R.id.JBInfo2)).getText().toString());

		screen.findViewById(R.id.seeJB).performClick();
		Intent see = shadowOf(screen).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), see.getComponent().getClassName());
		assertEquals("alarm", see.getStringExtra("comefrom"));
		assertEquals("Front door", see.getStringExtra("recordName"));
		assertEquals("0", see.getStringExtra("channel"));
		assertTrue(screen.isFinishing());
	}
}
