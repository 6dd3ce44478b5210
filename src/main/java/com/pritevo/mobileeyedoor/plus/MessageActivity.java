/*
 * Shows incoming alarm push messages one at a time while an alarm sound repeats. A message arrives
 * in the launching intent or through onNewIntent and goes through addMessage. A message matching
 * the one on screen refreshes the display; any other is added to the static queue alarmList.
 * messageHandler polls the next queued alarm onto the screen. When the queue is empty, it releases
 * the player and closes the screen. The close button advances the queue, and the view button opens
 * the main screen at the current alarm's device and channel.
 */
package com.pritevo.mobileeyedoor.plus;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.AppApplication;
import com.pritevo.BaseActivity;
import com.pritevo.mobileeyedoor.humovi.R;
import com.melvirex.PushMessage;

import common.util.Log;

import java.util.concurrent.ConcurrentLinkedQueue;

public class MessageActivity extends BaseActivity { 
	/**
	 * Number of extra plays after the first: addMessage resets maxPlayTime to this, so one alarm
	 * sounds at most 11 times.
	 */
	private static final int defaultTime = 10;
	/**
	 * Static, so queued alarms outlive any one instance of this screen.
	 */
	public static ConcurrentLinkedQueue<PushMessage> alarmList = new ConcurrentLinkedQueue<PushMessage>();
	private MediaPlayer alarmAudio;
	private PushMessage curAlarmMessage;
	private int maxPlayTime = defaultTime;
	
	/**
	 * Returns false while nothing is on screen, so the first alarm always goes into the queue.
	 */
	public boolean hasSameMessage(PushMessage alarmMessage){
		if(curAlarmMessage != null){
			// 认为recordName和通道相同的消息是相同的
			if(curAlarmMessage.recordName().equals(alarmMessage.recordName()) && curAlarmMessage.channelId().equals(alarmMessage.channelId())){
				return true;
			}else{
				return false;
			}
		}else{
			return false;
		}
	}
	
	/**
	 * Shares the instance lock with messageHandler, so adding and polling never interleave.
	 */
	public synchronized void addMessage(PushMessage alarmMessage){
		Log.i("MessageActivity", "start addMessage");
		// A null message is ignored entirely, with no sound and no refresh.
		if(alarmMessage == null){
		}else{
			if(!hasSameMessage(alarmMessage)){ //不相同的消息加入队列等待显示
				alarmList.add(alarmMessage);
			}else{ //和当前显示的消息相同时立即刷新显示
				// Posted to the UI thread because showMessage writes to a view.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showMessage(alarmMessage);
					}
				});
			}
			// 控制铃声播放
			maxPlayTime = defaultTime;
			try {
				// After messageHandler has released the player this is null, and the message is
				// queued silently.
				if (alarmAudio != null) {
					alarmAudio.start();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		Log.i("MessageActivity", "end addMessage");
	}

	private void showMessage(PushMessage message){
		Log.i("MessageActivity", "start showMessage");
		if(message != null){
			String deviceMsg = "";
			String channelMsg = "";
			String typeMsg = "";
			String timeMsg = "";
			deviceMsg = getResources().getString(R.string.ddns_devicename) + ":" + message.recordName() + "\n";
			// The channel id is parsed as an integer and shown one-based, so "0" displays as 1; a
			// non-numeric id throws NumberFormatException.
			channelMsg = getResources().getString(R.string.IDS_Channel) + ":" + (Integer.parseInt(curAlarmMessage.channelId())+1) + "\n";
			message.recordName();
			typeMsg = getResources().getString(R.string.alarmtype) + ":" + message.type() + "\n";
			timeMsg = getResources().getString(R.string.alarmtime) + ":" +message.alarmTime() +"\n";
			TextView alarmInfoText = (TextView) findViewById(R.id.JBInfo2);
			alarmInfoText.setText(deviceMsg+channelMsg+typeMsg+timeMsg);
			Log.i("MessageActivity", "end showMessage");
		}
	}
	
	private void initMediaPlayer() {
		// Looping stays off so onCompletion fires after every play and can count the repeats down.
		alarmAudio = MediaPlayer.create(this, R.raw.alarm);
		alarmAudio.setLooping(false);
		alarmAudio.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mediaPlayer) {
				Log.e("","media onCompletion");
				// Trace: at 10 the clip restarts and the counter drops to 9. When the counter
				// reaches 0, the next completion stops the sound.
				if (maxPlayTime > 0) {
					maxPlayTime--;
					try {
						alarmAudio.start();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	private void processExtraData(){
		Log.i("MessageActivity", "start processExtraData");
		Intent intent = getIntent();
		if (intent != null) {
			if (intent.hasExtra("alarmMessage")) {
				// A failed cast of the extra is caught and logged, and that alarm is dropped.
				try {
					PushMessage pushMessage = (PushMessage) intent.getSerializableExtra("alarmMessage");
					addMessage(pushMessage);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		Log.i("MessageActivity", "end processExtraData");
	}

	private synchronized void messageHandler(){
		Log.i("MessageActivity", "start messageHandler");
		// With nothing left to show, the player is released here before the screen finishes.
		if(alarmList == null || alarmList.isEmpty()){
			if(alarmAudio != null){
				alarmAudio.release();
			}
			alarmAudio = null;
			// 移除最后一个，则移除推送消息界面，返回原来的界面
			finish();
		}else{
			// poll removes the head, so an alarm is shown once and not queued again.
			curAlarmMessage = alarmList.poll();			
			if(curAlarmMessage != null){
				showMessage(curAlarmMessage);
			}
		}
		Log.i("MessageActivity", "end messageHandler");
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState);
		AppApplication.getAppInstance().addActivity(this);
		setContentView(R.layout.message);
		// The order matters: the player must exist before addMessage tries to start it, and the
		// message must be queued before messageHandler polls it onto the screen.
		initMediaPlayer();
		// 处理下额外的消息数据
		processExtraData();
		// 处理下消息
		messageHandler();
		
		Button viewAlarmButton = (Button) findViewById(R.id.seeJB);
		viewAlarmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				AlarmListener.ViewAlarm();
				AppApplication.getAppInstance().finishAllActivity();
				Intent intent = new Intent(MessageActivity.this,MainActivity.class);
				// CLEAR_TOP with SINGLE_TOP reuses a running main screen. The extras tell it which
				// device and channel to show.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
				intent.putExtra("comefrom", "alarm");
				intent.putExtra("recordName", curAlarmMessage.recordName());
				intent.putExtra("channel", curAlarmMessage.channelId());
				startActivity(intent);
				// finishAllActivity has closed this screen: alarms still queued wait for the next
				// alarm screen instead of being polled onto this one.
				if (alarmList.isEmpty()) {
					messageHandler();
				}
			}
		});
		
		Button closeAlarmButton = (Button) findViewById(R.id.caneJB);
		closeAlarmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				messageHandler();
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) { 
		// Every touch is consumed, so the alarm is dismissed only through its buttons.
		return true;
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Log.i("MessageActivity", "on onNewIntent");
		// The new intent is stored first because processExtraData reads getIntent(). A different
		// alarm then waits in the queue until the current one is closed.
		this.setIntent(intent);
		processExtraData();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back is consumed, so the alarm cannot be skipped without a button.
			return true;
		} else {
			Log.w("MessageActivity", "");
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Released here too, in case the screen closes while alarms are still queued.
		if(alarmAudio != null){
			alarmAudio.release();
			alarmAudio = null;
		}
		NoticeActivity.showMessage = false;		
	}
}
