/*
 * Shows the five stored settings as four radio groups and one checkbox, and writes each change
 * straight back through SoftSettingDB at the index getParam_System uses. Each control is set from
 * the stored values before its listener is attached, so showing the values writes nothing back.
 * The activity implements both listener interfaces: one method handles every radio group by button
 * id, and the other handles the single checkbox.
 */
package com.pritevo.mobileeyedoor.plus;

import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.AppApplication;
import com.dorberio.adapter.SoftSettingDB;
import com.pritevo.BaseActivity;
import com.pritevo.mobileeyedoor.humovi.R;

/**
 * Software settings: single or four views, original or covered video, real-time or quality
 * receiving, autoplay, home or out play mode. Each choice is stored by {@link SoftSettingDB} as
 * it is made; MainActivity reads them back when it gets the focus again.
 */
public class SoftSettingActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener,
		CompoundButton.OnCheckedChangeListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered so that AppApplication.finishAllActivity also closes this screen.
		AppApplication.getAppInstance().addActivity(this);
		// requestWindowFeature has to come before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setTheme(android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		setContentView(R.layout.softsetting);

		// Read once; a true value checks the first-named button of its pair and false checks the
		// other.
		boolean[] param = SoftSettingDB.getParam_System(this);
		showChoice(R.id.softsetting_screensetting, param[0] ? R.id.softsetting_screensetting_single
				: R.id.softsetting_screensetting_four);
		showChoice(R.id.softsetting_receivemodel, param[1] ? R.id.softsetting_receivesetting_realtime
				: R.id.softsetting_receivesetting_quality);
		showChoice(R.id.softsetting_playmode, param[3] ? R.id.softsetting_playmodesetting_home
				: R.id.softsetting_playmodesetting_out);
		showChoice(R.id.softsetting_videomode, param[4] ? R.id.softsetting_videomode_original
				: R.id.softsetting_videomode_covered);
		// The checkbox is set before its listener is attached, so the stored value is not written
		// again.
		CheckBox autoplay = (CheckBox) findViewById(R.id.softsetting_autoplay);
		autoplay.setChecked(param[2]);
		autoplay.setOnCheckedChangeListener(this);
	}

	/** Checks the stored choice, then listens for the user's. */
	private void showChoice(int groupId, int checkedId) {
		((RadioButton) findViewById(checkedId)).setChecked(true);
		((RadioGroup) findViewById(groupId)).setOnCheckedChangeListener(this);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Only the checked button's id matters, because each id belongs to one group. Each case
		// writes true for the first option of a pair and false for the second, at that pair's
		// index. An id not listed changes nothing.
		switch (checkedId) {
		case R.id.softsetting_screensetting_single:
			SoftSettingDB.setParam_System(this, 0, true);
			break;
		case R.id.softsetting_screensetting_four:
			SoftSettingDB.setParam_System(this, 0, false);
			break;
		case R.id.softsetting_receivesetting_realtime:
			SoftSettingDB.setParam_System(this, 1, true);
			break;
		case R.id.softsetting_receivesetting_quality:
			SoftSettingDB.setParam_System(this, 1, false);
			break;
		case R.id.softsetting_playmodesetting_home:
			SoftSettingDB.setParam_System(this, 3, true);
			break;
		case R.id.softsetting_playmodesetting_out:
			SoftSettingDB.setParam_System(this, 3, false);
			break;
		case R.id.softsetting_videomode_original:
			SoftSettingDB.setParam_System(this, 4, true);
			break;
		case R.id.softsetting_videomode_covered:
			SoftSettingDB.setParam_System(this, 4, false);
			break;
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		SoftSettingDB.setParam_System(this, 2, isChecked);
	}
}
