/*
 * Shows the smart-link instructions and, on Next, checks that the phone is on Wi-Fi and passes the
 * connected SSID to SmarkLinkConfigActivity before finishing. When the phone is not on Wi-Fi it
 * only shows a dialog that opens the system settings. Search results that reach its listener
 * methods are just collected in searchedGids.
 */
package com.mediatek.elian;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.AppApplication;
import com.pritevo.mobileeyedoor.humovi.R;
import com.dorberio.adapter.SoftSettingDB;
import com.sydefen.comm.WlanSearchDevice;

import java.util.ArrayList;

public class SmartLinkPromtActivity extends Activity implements WlanSearchDevice.IOnLansearchListener {
	public static final String EXTRA_GIDS = "GIDS";
	public static final String EXTRA_SSID = "SSID";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppApplication.getAppInstance().addActivity(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setTheme(android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		setContentView(R.layout.activity_smartlink_promt);
		Button back = (Button) findViewById(R.id.cancle_dele);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		Button next = (Button) findViewById(R.id.nextstep_button);
		next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Null when not on Wi-Fi, so only a non-empty SSID moves on.
				String ssid = checkNetworkAndGetConnectedSSID();
				if (ssid != null && !ssid.equals("")) {
					Intent it = new Intent(SmartLinkPromtActivity.this, SmarkLinkConfigActivity.class);
					// WifiInfo.getSSID wraps the name in double quotes, e.g. "\"Home\"" becomes
					// Home, which matches the unquoted ScanResult.SSID the config screen compares
					// against.
					it.putExtra("SSID", ssid.replaceAll("\"", ""));
					startActivity(it);
					finish();
				}
			}
		});

	}

	private String checkNetworkAndGetConnectedSSID() {
		String connectedSsid = null;
		// The net type comes from SoftSettingDB; any type other than Wi-Fi returns null after
		// showing the dialog.
		if (SoftSettingDB.getCurrentNetType() != ConnectivityManager.TYPE_WIFI) {
			new AlertDialog.Builder(SmartLinkPromtActivity.this).setTitle(R.string.label_confirm_wifi)
					.setPositiveButton(R.string.IDS_Btn_OK, new DialogInterface.OnClickListener() {
						@SuppressWarnings("unused")
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (Build.VERSION.SDK_INT > 10) {
								// 3.0以上打开设置界面，也可以直接用这个作为网络设置入口，但是考虑到3.0以下没有这个入口，所以分别写了
								Intent intent = new Intent(android.provider.Settings.ACTION_SETTINGS);
								SmartLinkPromtActivity.this.startActivity(intent);
							} else {
								Intent intent = new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS);
								SmartLinkPromtActivity.this.startActivity(intent);
							}
						}
					}).show();

		} else {
			WifiManager mWifi = (WifiManager) getSystemService(WIFI_SERVICE);
			WifiInfo wifiInfo = mWifi.getConnectionInfo();
			connectedSsid = wifiInfo.getSSID();
		}
		return connectedSsid;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	ArrayList<String> searchedGids = new ArrayList<String>();

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onSearchResult(String gid) {
		searchedGids.add(gid);

	}

	@Override
	public void onSearchFinished() {

	}

}
