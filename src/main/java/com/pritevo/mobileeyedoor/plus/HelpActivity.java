package com.pritevo.mobileeyedoor.plus;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.AppApplication;
import com.pritevo.BaseActivity;
import com.pritevo.mobileeyedoor.humovi.R;

/**
 * The help pages. Opened from the start with the "neetButton" extra "yes" when no device is
 * stored: its button then goes on to the main screen, where the first device is added.
 */
public class HelpActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppApplication.getAppInstance().addActivity(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setTheme(android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.help_activity);
		Button more = (Button) findViewById(R.id.help_activity_more);
		if ("yes".equals(getIntent().getStringExtra("neetButton"))) {
			more.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivity(new Intent(HelpActivity.this, MainActivity.class));
					finish();
				}
			});
		} else {
			more.setVisibility(View.GONE);
		}
	}
}
