/*
 * Sends the Wi-Fi SSID and password to nearby devices through the ElianNative smart-connection
 * library, then uses LAN search to spot device ids that appear afterwards. At start a 6 s search
 * records the ids already on the network as a baseline. Start then broadcasts the credentials,
 * repeats LAN searches and waits up to 60 s. All progress runs through mHandler messages, and
 * CONFIG_RESULT compares the ids heard during config with the baseline and with stored devices. It
 * then opens the add screen, lists several new ids, reports success or falls back to AP setup,
 * while isConfig switches the search callbacks between baseline and config mode.
 */
package com.mediatek.elian;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.AppApplication;
import com.pritevo.mobileeyedoor.humovi.R;
import com.pritevo.mobileeyedoor.plus.SydeFenAddActivity;
import com.pritevo.mobileeyedoor.plus.WifiStep1Activity;
import com.sydefen.comm.WlanSearchDevice;

import common.device.EyeDeviceInfo;
import common.device.EyeDeviceManager;
import common.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({ "deprecation", "unused", "unchecked" })
public class SmarkLinkConfigActivity extends Activity implements View.OnClickListener, WlanSearchDevice.IOnLansearchListener {

	// Message codes for mHandler: CLOSE_PAPARE ends a progress dialog and the search,
	// CONFIG_RESULT evaluates the config, GOTO_AP opens AP setup, and START_SEARCH runs one search
	// round.
	private final static int CLOSE_PAPARE = 0;
	private final static int CONFIG_RESULT = 1;
	private final static int GOTO_AP = 2;
	private final static int START_SEARCH = 3;

	private Context mContext;
	private ElianNative mSmartLink;
	// Baseline ids found before Start, plus new ids once a config result has listed them, so that
	// seeing them again doesn't post another CONFIG_RESULT.
	private ArrayList<String> mSearchGids = new ArrayList<String>();
	// Ids heard while isConfig is true, kept without duplicates; cleared after each CONFIG_RESULT.
	private ArrayList<String> mDeviceInConfig = new ArrayList<String>();
	private String mConnectedSSID = "";
	private EditText mEdtNetPwd;
	// Set by Start and never cleared in this class; it decides how search results are filed.
	private boolean isConfig = false;
	private ListView mGidListView;
	private MyGidAdapter mAdapter;
	// Counts START_SEARCH rounds; after 5 it resets and no further round is queued.
	int mSearchTimes = 0;

	private boolean isInit = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppApplication.getAppInstance().addActivity(this);
		mConnectedSSID = getIntent().getStringExtra("SSID");
		setContentView(R.layout.activity_smartlinkconfig);

		mContext = this;
		initViews();
		isInit = true;
		// Baseline search through lansearchListener, running under a 6 s progress dialog whose
		// CLOSE_PAPARE stops the search and shows the ids found.
		startLanSearch(true, 6000, false);
		isInit = false;
		showPromtDialog(R.string.label_prepare_smarklink, 6000);
	}

	private void initViews() {
		((EditText) findViewById(R.id.id_edit_ssid)).setText(mConnectedSSID);
		mEdtNetPwd = (EditText) findViewById(R.id.edit_pass);
		findViewById(R.id.btn_airkey_start).setOnClickListener(this);
		findViewById(R.id.btn_airkey_stop).setOnClickListener(this);
		findViewById(R.id.btn_airkey_stop).setVisibility(View.GONE);
		mGidListView = (ListView) findViewById(R.id.uid_config_suc_list);
		mAdapter = new MyGidAdapter();
		mGidListView.setAdapter(mAdapter);
		mGidListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				addDevice(parent.getItemAtPosition(position).toString());
			}
		});
	}

	private void addDevice(String gid) {
		Intent it = new Intent(mContext, SydeFenAddActivity.class);
		it.putExtra("comefrom", 0);
		it.putExtra("gengxin", false);
		it.putExtra("addMode", 2);
		it.putExtra("configwifi", true);
		it.putExtra("uid", gid);
		mContext.startActivity(it);
	}

	Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case CLOSE_PAPARE:
				closeDialog();
				mAdapter.setData(mSearchGids);
				break;
			case CONFIG_RESULT:
				closeDialog();
				startSmartLink(false);
				// New ids are those heard during config but missing from the baseline; e.g.
				// baseline [A] and heard [A, B] give [B].
				ArrayList<String> tmp = new ArrayList<String>();
				for (String id : mDeviceInConfig) {
					if (!mSearchGids.contains(id)) {
						tmp.add(id);
						Log.e("new gid", id);
					}
				}
				// No new device means failure: OK, or a GOTO_AP after 30 s, moves to AP setup.
				if (tmp.isEmpty()) {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							if (SmarkLinkConfigActivity.this.isFinishing()) {
								return;
							}
							if (mAlertDialog != null) {
								mAlertDialog.dismiss();
								mAlertDialog = null;
							}
							mAlertDialog = new AlertDialog.Builder(SmarkLinkConfigActivity.this).setMessage(R.string.label_smarklink_failed)
									.setPositiveButton(R.string.IDS_Btn_OK, new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											selectApMode();
											removeCallbacksAndMessages(null);
											dialog.dismiss();
										}
									}).show();
						}
					});
					sendEmptyMessageDelayed(GOTO_AP, 30000);
				} else {
					EyeDeviceManager manager = EyeDeviceManager.getInstance();
					if (!manager.isLoaded()) {
						manager.loadStoreAll();
					}
					// Drops ids the device store already holds; with heard [B, C] and C stored,
					// tmp2 is [B].
					ArrayList<String> tmp2 = new ArrayList<String>();
					for (String id : tmp) {
						EyeDeviceInfo device = manager.findDeviceByUID(id);
						if (device == null) {
							tmp2.add(id);
						} else {
							tmp2.remove(id);
						}
					}
					tmp.clear();
					tmp.addAll(tmp2);
					// Every new id is already stored, so report success and finish on OK.
					if (tmp2.isEmpty()) {
						mAlertDialog = new AlertDialog.Builder(SmarkLinkConfigActivity.this).setMessage(R.string.label_smarklink_succ)
								.setPositiveButton(R.string.IDS_Btn_OK, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										removeCallbacksAndMessages(null);
										dialog.dismiss();
										finish();
									}
								}).show();
					} else if (tmp2.size() == 1) {
						// Drops the timeout and any duplicate CONFIG_RESULT still queued.
						removeCallbacksAndMessages(null);
						addDevice(tmp2.get(0));
						finish();
						// break skips the list update below because the activity is finishing.
						break;
					}
					// Zero or several unstored ids: fold them into the baseline so later sightings
					// don't retrigger CONFIG_RESULT, and cancel the pending 60 s timeout and
					// search rounds.
					mSearchGids.addAll(tmp);
					removeCallbacksAndMessages(null);
				}
				// In the failure branch tmp is empty, so the list clears; otherwise it shows the
				// unstored new ids for tapping.
				mAdapter.setData(tmp);
				mDeviceInConfig.clear();
				mAdapter.notifyDataSetChanged();
				break;
			case GOTO_AP:
				if (mAlertDialog != null) {
					mAlertDialog.dismiss();
					mAlertDialog = null;
				}
				selectApMode();
				break;
			case START_SEARCH:
				// Up to 5 rounds, 20 s apart, each using the 2-argument startLanSearch; its 15 s
				// time applies only when that call creates the searcher.
				if (mSearchTimes < 5) {
					startLanSearch(true, 15000);
					sendEmptyMessageDelayed(START_SEARCH, 20000);
					mSearchTimes++;
				} else {
					removeMessages(START_SEARCH);
					mSearchTimes = 0;
				}
				break;
			}
		}
	};
	ProgressDialog progressDialog = null;
	WlanSearchDevice searchDevice = null;
	private int mSearchCount = 0;

	// Listener used by the 3-argument startLanSearch; its result handling matches the activity's
	// own, but its finish handler repeats the search only outside config.
	WlanSearchDevice.IOnLansearchListener lansearchListener = new WlanSearchDevice.IOnLansearchListener() {

		@Override
		public void onSearchResult(String id) {
			Log.d("search id", id);
			if (isConfig) {
				// During config every id is recorded, but only an id outside the baseline posts
				// CONFIG_RESULT at once instead of waiting for the 60 s timeout; several sightings
				// can queue several messages.
				if (!mDeviceInConfig.contains(id)) {
					mDeviceInConfig.add(id);
				}
				if (!mSearchGids.contains(id)) {
					mHandler.sendEmptyMessage(CONFIG_RESULT);
				}
			} else {
				if (!mSearchGids.contains(id)) {
					mSearchGids.add(id);
				}
			}
		}

		@Override
		public void onSearchFinished() {
			if (!isConfig) {
				// Extends the baseline search with up to 5 reruns of the same searcher, then a
				// stop that keeps the instance; mSearchCount is shared with the activity's
				// onSearchFinished.
				if (mSearchCount < 5) {
					mSearchCount++;
					startLanSearch(true, 3000, false);
				} else {
					mSearchCount = 0;
					startLanSearch(false, 0, false);
				}
			}
		}
	};

	@Override
	public void onSearchResult(String id) {
		Log.d("search id", id);
		// Same filing as lansearchListener's onSearchResult; this copy runs when the 2-argument
		// startLanSearch created the searcher.
		if (isConfig) {
			if (!mDeviceInConfig.contains(id)) {
				mDeviceInConfig.add(id);
			}
			if (!mSearchGids.contains(id)) {
				mHandler.sendEmptyMessage(CONFIG_RESULT);
			}
		} else {
			if (!mSearchGids.contains(id)) {
				mSearchGids.add(id);
			}
		}
	};

	@Override
	public void onSearchFinished() {
		// During config, reruns the search up to 3 times, then stops and discards the searcher so
		// the next START_SEARCH round builds a fresh one.
		if (isConfig) {
			if (mSearchCount < 3) {
				startLanSearch(true, 0);
				mSearchCount++;
			} else {
				startLanSearch(false, 0);
				mSearchCount = 0;
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_airkey_start:
			startSmartLink(true);
			break;
		case R.id.btn_airkey_stop:
			startSmartLink(false);

			break;
		}
	}

	// Fallback to AP-mode setup; finishing leads to onDestroy, which clears the handler's queued
	// messages.
	private void selectApMode() {
		Intent it = new Intent(mContext, WifiStep1Activity.class);
		startActivity(it);
		this.finish();

	}

	private void startSmartLink(boolean start) {

		if (start) {
			// Needs the SSID passed in by the prompt screen; a blank one aborts with a toast.
			if (mConnectedSSID.trim().equals("")) {
				ToastUtils.showToastShort(mContext, R.string.err_unknow_cause);
				return;
			}
			String pwd = mEdtNetPwd.getText().toString();
			if (pwd == null) {
				pwd = "";
			}
			// The native library loads once, on the first Start; later Starts reuse the instance.
			if (mSmartLink == null) {
				mSmartLink = new ElianNative();
				ElianNative.LoadLib();
			}
			mSmartLink.InitSmartConnection(null, 1, 1);
			// The auth mode comes from getAuthMode's lookup of the same SSID in the scan results.
			mSmartLink.StartSmartConnection(mConnectedSSID, pwd, "RUNTOP", getAuthMode());
			// From here search results count as config results; the first START_SEARCH runs at
			// once and CONFIG_RESULT fires after 60 s unless a new id triggers it sooner.
			isConfig = true;
			mHandler.sendEmptyMessage(START_SEARCH);
			mHandler.sendEmptyMessageDelayed(CONFIG_RESULT, 60000);
			findViewById(R.id.btn_airkey_stop).setEnabled(true);
			showPromtDialog(R.string.wait, 60000);
		} else {
			// Stopping only halts the broadcast; isConfig and queued messages stay as they are.
			if (mSmartLink != null) {
				mSmartLink.StopSmartConnection();
			}
		}
	}

	// Replaces any open progress dialog and schedules CLOSE_PAPARE after delay ms; that message,
	// not the dialog, closes it and stops the search.
	private void showPromtDialog(int msgId, int delay) {
		if (progressDialog != null) {
			progressDialog.cancel();
			progressDialog = null;
		}
		progressDialog = new ProgressDialog(mContext);
		progressDialog.setTitle(msgId);
		progressDialog.setCancelable(false);
		if (!progressDialog.isShowing()) {
			progressDialog.show();
		}
		mHandler.sendEmptyMessageDelayed(CLOSE_PAPARE, delay);
	}

	private void closeDialog() {
		if (progressDialog != null) {
			progressDialog.cancel();
			progressDialog = null;
		}
		// Uses the 2-argument stop, which also discards the searcher, so the next start creates
		// one with that call's listener.
		startLanSearch(false, 0);
	}

	// Searcher with the activity itself as listener. Search time and listener are set only when it
	// is created, so an existing searcher is just restarted; stopping discards it.
	private void startLanSearch(boolean start, int searchTime) {
		if (start) {
			if (searchDevice == null) {
				searchDevice = new WlanSearchDevice();
				searchDevice.init(mContext);
				searchDevice.setOnLanSearchListener(this);
				searchDevice.setLanSearchTime(searchTime);
			}
			searchDevice.startSearchDevice();
		} else {
			if (searchDevice != null) {
				searchDevice.stopSearchDevice();
				searchDevice = null;
			}
		}
	}

	// Like the 2-argument version but with lansearchListener, and stopping keeps the instance, so
	// a later start of either version reuses it with this listener and time.
	private void startLanSearch(boolean start, int searchTime, boolean timed) {
		if (start) {
			if (searchDevice == null) {
				searchDevice = new WlanSearchDevice();
				searchDevice.init(mContext);
				searchDevice.setOnLanSearchListener(lansearchListener);
				searchDevice.setLanSearchTime(searchTime);
			}
			searchDevice.startSearchDevice();
		} else {
			if (searchDevice != null) {
				searchDevice.stopSearchDevice();
			}
		}
	}

	// Byte codes passed to StartSmartConnection as the auth mode.
	private byte AuthModeOpen = 0;
	private byte AuthModeShared = 1;
	private byte AuthModeAutoSwitch = 2;
	private byte AuthModeWPA = 3;
	private byte AuthModeWPAPSK = 4;
	private byte AuthModeWPANone = 5;
	private byte AuthModeWPA2 = 6;
	private byte AuthModeWPA2PSK = 7;
	private byte AuthModeWPA1WPA2 = 8;
	private byte AuthModeWPA1PSKWPA2PSK = 9;

	@SuppressWarnings("deprecation")
	private byte getAuthMode() {
		// Stays open when Wi-Fi is off or no scan entry matches the SSID.
		byte authmode = AuthModeOpen;
		WifiManager mWifiManager = (WifiManager) getSystemService(WIFI_SERVICE);
		if (mWifiManager.isWifiEnabled()) {
			List<ScanResult> scanResult = mWifiManager.getScanResults();
			int length = scanResult.size();
			for (int i = 0; i < length; i++) {
				ScanResult wifi = scanResult.get(i);
				// mConnectedSSID has its quotes stripped, so it compares directly with the
				// unquoted ScanResult.SSID.
				if (wifi.SSID.equals(mConnectedSSID)) {
					boolean has_WPA_PSK = wifi.capabilities.contains("WPA-PSK");
					boolean has_WPA2_PSK = wifi.capabilities.contains("WPA2-PSK");
					boolean has_WPA_EAP = wifi.capabilities.contains("WPA-EAP");
					boolean has_WPA2_EAP = wifi.capabilities.contains("WPA2-EAP");
					// WEP is sent as open mode. Checks go from combined to single modes; e.g.
					// "[WPA-PSK-CCMP][WPA2-PSK-CCMP]" has both PSK tags and gives 9.
					if (wifi.capabilities.contains("WEP")) {
						authmode = AuthModeOpen;
						break;
					} else {
						if (has_WPA_PSK && has_WPA2_PSK) {
							authmode = AuthModeWPA1PSKWPA2PSK;
							break;
						} else if (has_WPA2_PSK) {
							authmode = AuthModeWPA2PSK;
							break;
						} else if (has_WPA_PSK) {
							authmode = AuthModeWPAPSK;
							break;
						} else if (has_WPA_EAP && has_WPA2_EAP) {
							authmode = AuthModeWPA1WPA2;
							break;
						} else if (has_WPA2_EAP) {
							authmode = AuthModeWPA2;
							break;
						} else if (has_WPA_EAP) {
							authmode = AuthModeWPA;
							break;
						} else {
							// An entry with none of the tags doesn't break, so a later entry with
							// the same SSID can still set a secured mode.
							authmode = AuthModeOpen;
						}
					}
				}
			}
		}
		Log.d("authmode = ", "mode = " + authmode);
		return authmode;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops delayed messages (60 s timeout, 30 s AP fallback, search rounds) so none run after
		// destroy.
		mHandler.removeCallbacksAndMessages(null);
		if (searchDevice != null) {
			searchDevice.stopSearchDevice();
			searchDevice = null;
		}
		if (mSmartLink != null) {
			mSmartLink.StopSmartConnection();
			mSmartLink = null;
		}
	}

	AlertDialog mAlertDialog;

	@Override
	protected void onResume() {
		super.onResume();
		// On return from the add screen, drop ids that are now stored; the activity finishes if
		// none remain. Only the list of new devices is cleared, not the baseline before Start.
		if (mAdapter != null && isConfig) {
			mAdapter.clearAddedDevice();
		}
	}

	// Backs the list of device ids the user can tap to add.
	class MyGidAdapter extends BaseAdapter {
		private ArrayList<String> data = new ArrayList<String>();

		/**
		 * Copies the given ids, so later changes to mSearchGids show only on the next setData.
		 */
		public void setData(ArrayList<String> dataTmp) {
			data.clear();
			this.notifyDataSetChanged();
			data.addAll(dataTmp);
			this.notifyDataSetChanged();
		}

		public void clearAddedDevice() {

			// An already empty list never triggers finish; otherwise the activity finishes once
			// every listed id is stored.
			if (!data.isEmpty()) {
				EyeDeviceManager manager = EyeDeviceManager.getInstance();
				if (!manager.isLoaded()) {
					manager.loadStoreAll();
				}
				ArrayList<String> tmp2 = new ArrayList<String>();
				for (String id : data) {
					EyeDeviceInfo device = manager.findDeviceByUID(id);
					if (device == null) {
						tmp2.add(id);
					}
				}
				setData(tmp2);
				if (tmp2.isEmpty()) {
					finish();
				}
			}
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;
			// Reuses recycled rows through the ViewHolder tag, so each row is inflated and looked
			// up only once.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = getLayoutInflater().inflate(R.layout.listtext, null);
				holder.gid = (TextView) convertView.findViewById(R.id.txt_gid);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.gid.setText(getItem(position).toString());
			return convertView;
		}
	}

	class ViewHolder {

		TextView gid;
	}
}
