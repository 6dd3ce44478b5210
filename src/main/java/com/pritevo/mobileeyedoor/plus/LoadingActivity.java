/*
 * Shows the startup splash screen, then sends the user on according to the stored devices. It
 * prepares the shared device manager, the app settings and the multicast lock. If no device is
 * stored it opens the help screen at once; otherwise it opens the main screen after two seconds.
 * onCreate runs this setup only on a fresh launch. The delayed start is posted through the same
 * handler that onDestroy clears.
 */
package com.pritevo.mobileeyedoor.plus;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.AppApplication;
import com.pritevo.BaseActivity;
import com.pritevo.mobileeyedoor.humovi.R;
import com.video.h264.GlobalUtil;

import common.device.EyeDeviceInfo;
import common.device.EyeDeviceManager;
import common.setting.Setting;
import common.setting.SoftInfo;
import common.util.Log;
import common.util.TimeOutCheckTool;

import java.util.LinkedList;

public class LoadingActivity extends BaseActivity {
	private final String TAG = "LoadingActivity";
	/**
	 * Holds the delayed main-screen start, so onDestroy can cancel it through this one handler.
	 */
	private final Handler splashHandler = new Handler();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
			// A launch that only brings an existing task forward closes this splash instead of
			// repeating the setup and the navigation.
			if((getIntent().getFlags()&Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
				finish();
			}
			else {
		AppApplication.getAppInstance().addActivity(LoadingActivity.this);
		// Must come before setContentView, or the window has already been built.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		// The theme is picked before the layout is inflated so it matches the current orientation;
		// any other orientation value keeps the default theme.
		Configuration newConfig = this.getResources().getConfiguration();
		if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			this.setTheme(R.style.Theme_AppStartLoad);
		} else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			this.setTheme(R.style.Theme_AppStartLoad_land);
		}
		setContentView(R.layout.loading);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		LoadingTimerTask();
			}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// When rotation reaches this callback instead of recreating the screen, only the splash
		// image is swapped to the matching drawable.
		if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			ImageView loadImage = (ImageView) findViewById(R.id.loading);
			loadImage.setImageResource(R.drawable.soft_loading);
		} else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			ImageView loadImage = (ImageView) findViewById(R.id.loading);
			loadImage.setImageResource(R.drawable.soft_loading_land);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EyeDeviceManager.getInstance().setContext(getApplicationContext());
		// A splash left during its delay opens no main screen.
		splashHandler.removeCallbacksAndMessages(null);

	}

	public void LoadingTimerTask() {
		EyeDeviceManager deviceMgr = EyeDeviceManager.getInstance();
		deviceMgr.setContext(this.getApplicationContext());
		Setting.softInfo = new SoftInfo(this); 
		// Stored devices are read only once; later launches reuse what the manager already holds.
		if (!deviceMgr.isLoaded())
			deviceMgr.loadStoreAll();
		WifiManager wm = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		// The lock is created only once and kept in GlobalUtil for other code. It is not acquired
		// here.
		if (GlobalUtil.lock == null) {
			GlobalUtil.lock = wm.createMulticastLock("test wifi");
			Log.e("","test wifi:" + GlobalUtil.lock.toString());
		}
		TimeOutCheckTool.setDate();
		LinkedList<EyeDeviceInfo> eyedevices = deviceMgr.findAllAtList();
		// An empty device list goes straight to help, passing "neetButton" = "yes", and skips the
		// splash delay.
		if (eyedevices.size() == 0) {
			Intent intent = new Intent(this, HelpActivity.class);
			intent.putExtra("neetButton", "yes");
			startActivity(intent);
			finish();
		} else {
			splashHandler.postDelayed(new Runnable() {
				public void run() {
					Intent intent = new Intent(LoadingActivity.this,MainActivity.class);
					startActivity(intent);
					finish();
				}
			}, 2000);
		}
	}
}
