/*
 * Shows a fixed feedback web page full screen in a WebView, loaded once when the screen is
 * created, with a back button that closes the screen.
 */
package com.pritevo.mobileeyedoor.plus;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;

import com.AppApplication;
import com.pritevo.BaseActivity;
import com.pritevo.mobileeyedoor.humovi.R;

public class FeedbackActivity extends BaseActivity{
	
	WebView webView;
	Button back;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppApplication.getAppInstance().addActivity(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setTheme(android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow()
				.clearFlags(
						WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		setContentView(R.layout.feedback_activity);
		prepare();
	}

	/**
	 * Binds the views from feedback_activity and starts the page load; it must run after
	 * setContentView, since the views are looked up in that layout.
	 */
	private void prepare(){
		webView = (WebView)findViewById(
				R.id.feedback_activity_webview);
		
		webView.loadUrl("http://feedback.example/send.php?N=APlayer&V=1.0.1");
		
		back = (Button)findViewById(R.id.feedback_activity_back);
		back.setOnClickListener(onClickListener);
	}
	
	/**
	 * Dispatches by view id; only the back button is registered, and any other id is ignored.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.feedback_activity_back:
				finish();
				break;
			default:
				break;
			}
		}
	};
	
}
