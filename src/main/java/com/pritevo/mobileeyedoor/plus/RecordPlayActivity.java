/*
 * Plays one recorded file from a device in full screen. onCreate reads the device key, the file
 * name and a RecordFile from the Intent, and stores the RecordFile in the static
 * GlobalUtil.recorFile. It then builds PlayArguments from the device's UID and credentials and
 * starts SingleVideoView. Playback is stopped when the back key is pressed and again in onDestroy.
 */
package com.pritevo.mobileeyedoor.plus;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.pritevo.BaseActivity;
import com.pritevo.mobileeyedoor.humovi.R;
import com.dorberio.adapter.RecordFile;
import com.sydefen.comm.EyeSetting;
import com.jaldezo.base.video.playstate.PlayArguments;
import com.jaldezo.base.video.view.SingleVideoView;
import com.video.h264.GlobalUtil;

import common.device.EyeDeviceInfo;
import common.device.EyeDeviceManager;

public class RecordPlayActivity extends BaseActivity {
	EyeSetting mSetting;
	TextView fileNameText;

	private SingleVideoView mFocusVideoView = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// requestWindowFeature must come before setContentView, which runs below.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setTheme(android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

		setContentView(R.layout.recordplay);
		
		mFocusVideoView = (SingleVideoView) findViewById(R.id.luxiangPlay);
		
		fileNameText = (TextView) findViewById(R.id.recorename);
		Intent intent = getIntent();
		String recordName = intent.getStringExtra("recordName");
		String fileName = intent.getStringExtra("fileName");
		fileNameText.setText(fileName);
		
		RecordFile recordFile = (RecordFile) intent.getSerializableExtra("recordFile");

		mSetting = new EyeSetting(this);
		mSetting.setDeviceInfo(recordName);
		GlobalUtil.recorFile = recordFile;
		
		EyeDeviceManager deviceMgr = EyeDeviceManager.getInstance();
		// assert only checks when assertions are enabled; otherwise the lookup below runs
		// regardless.
		assert(deviceMgr.isLoaded());
	    EyeDeviceInfo device = deviceMgr.getDeviceInfo(recordName);
	    
		PlayArguments arguments = new PlayArguments(device.getUID(), device.getUser(), device.getPassword());
		arguments.connectType = 0;
		arguments.name = device.getDeviceName();
		arguments.channel = 0;
		arguments.steamMode = 2;
		arguments.dataType = 2;
		arguments.fileType = 0;
		// The file to play is the fileName extra, which is also shown in the title text.
		arguments.playFile = fileName;
		mFocusVideoView.play(arguments,true);
	}

	@Override
	protected void onDestroy() {
		mFocusVideoView.stopPlaying();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Playback is stopped before finish, so it ends right away instead of waiting for
			// onDestroy, which calls stopPlaying again.
			mFocusVideoView.stopPlaying();
			finish();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

}
