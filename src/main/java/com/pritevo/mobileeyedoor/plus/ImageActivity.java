/*
 * Shows the bundled help.htm page in a full-screen WebView with JavaScript enabled, and exposes
 * this activity to the page's scripts under the name javatojs.
 */
package com.pritevo.mobileeyedoor.plus;

import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;

import com.AppApplication;
import com.pritevo.BaseActivity;
import com.pritevo.mobileeyedoor.humovi.R;

public class ImageActivity extends BaseActivity {

	WebView webview = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppApplication.getAppInstance().addActivity(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setTheme(android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		setContentView(R.layout.image);
		webview = (WebView) findViewById(R.id.webview);
		webview.getSettings().setJavaScriptEnabled(true);
		// Scripts in the loaded page reach this activity through the global object javatojs.
		webview.addJavascriptInterface(this, "javatojs");
		webview.loadUrl("file:///android_asset/help.htm");
	}
}
