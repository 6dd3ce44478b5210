/*
 * Lists the stored devices as rows of an expandable list and routes taps to device editing,
 * recording search or alarm toggling. Each onResume calls initList, which reads the caller's
 * "comefrom" extra and asks EyeDeviceManager for all devices. With no devices it shows a no-device
 * dialog; otherwise initListData fills parallel per-device arrays and group maps that ExAdapter
 * renders. initListData registers the screen as the manager's listener, so updataDeviceList
 * rebuilds the list on the UI thread, and onPause unregisters it. A "comefrom" of 5 hides adding
 * and alarm controls and sends taps to recording search; other values send them to
 * SydeFenAddActivity, whose result code 2 is relayed toward MainActivity.
 */
package com.pritevo.mobileeyedoor.plus;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.AppApplication;
import com.pritevo.BaseActivity;
import com.pritevo.alarmsetting.AlarmSetting;
import com.pritevo.mobileeyedoor.humovi.R;
import com.mediatek.elian.SmartLinkPromtActivity;
import com.video.h264.GlobalUtil;

import common.device.EyeDeviceInfo;
import common.device.EyeDeviceManager;
import common.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import view.ui.switcher.MySlipSwitch;

public class DeviceListActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, EyeDeviceManager.DeviceManagerCallBack {
	private static final String TAG = DeviceListActivity.class.getSimpleName();
	/**
	 * One map per device row, holding G_TEXT set to the device name followed by its UID in
	 * brackets, or its host when it has no UID; ExAdapter reads this list for group count and row
	 * text.
	 */
	List<Map<String, String>> groupData = new ArrayList<Map<String, String>>();
	/**
	 * Per-device lists of channel label maps, built only when comefrom differs from
	 * GlobalUtil.fromLoad; the adapter reports no children, so these labels are not rendered.
	 */
	List<List<Map<String, String>>> childData = new ArrayList<List<Map<String, String>>>();
	/**
	 * Device names by group position; name, chan, status and alarmStatus are parallel arrays sized
	 * to the device count and rebuilt by initListData, and they keep their previous contents when
	 * the device list comes back empty.
	 */
	String[] name;

	/**
	 * Channel totals per device; a negative value is shown as "?" in the row.
	 */
	int chan[];
	int status[];
	int alarmStatus[];// 是否打开告警开关 0:关 1：开 -1:无UID
	Button addButton;
	Button homeBackButton;
	ExpandableListAdapter adapter;
	ExpandableListView exList;
	int channel;
	String current = null;
	/**
	 * Entry mode from the launching intent, read again on each initList; 5 marks the recording
	 * entry, and the value is forwarded to SydeFenAddActivity.
	 */
	int comefrom = 0;
	/**
	 * Kept so onResume can dismiss it before initList may build a new one.
	 */
	AlertDialog noDeviceDialog;
	private int item = 0;
	/**
	 * Held after a LAN search starts so onResume can refresh the search dialog's rows.
	 */
	AddDeviceDialog addDialog;

	/**
	 * Only sets up a full-screen window and the layout; requestWindowFeature has to run before
	 * setContentView. The list itself is built in onResume, so it is rebuilt every time the screen
	 * returns.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppApplication.getAppInstance().addActivity(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setTheme(android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		setContentView(R.layout.list);

	}

	/**
	 * Opens recording search for the device at the given group position, passing its name as
	 * "current".
	 */
	private void readRecord(int item) {
		Intent intent = new Intent(this, RecordSearchPageActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("current", name[item]);
		intent.putExtras(bundle);
		this.startActivity(intent);
	}

	/**
	 * Opens the device detail screen for the given position with request code 1, forwarding this
	 * screen's own "isRuns" string array; onActivityResult acts only on result code 2 from it.
	 */
	private void readDeviceInfo(int item) {
		Intent intent = new Intent(this, SydeFenAddActivity.class);
		intent.putExtra("item", item);
		intent.putExtra("current", name[item]);
		intent.putExtra("comefrom", comefrom);
		String[] params = getIntent().getStringArrayExtra("isRuns");
		intent.putExtra("isRuns", params);
		startActivityForResult(intent, 1);
	}

	/**
	 * Rebuilds the whole screen state and is called from onResume and from updataDeviceList, so
	 * each step must be repeatable: click listeners are replaced rather than added, and the row
	 * data is cleared before reloading.
	 */
	private void initList() {
		comefrom = getIntent().getIntExtra("comefrom", 0);
		addButton = (Button) findViewById(R.id.addButton);
		if (comefrom == 5) {
			addButton.setVisibility(View.GONE);
		} else {
			addButton.setVisibility(View.VISIBLE);
			addButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					addDevice();
				}
			});
		}

		homeBackButton = (Button) findViewById(R.id.home_back);
		homeBackButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		comefrom = getIntent().getIntExtra("comefrom", 0);
		groupData.clear();
		childData.clear();

		if (comefrom != 5) {
			initNotifyView();
		} else {
			findViewById(R.id.id_layout_notify_promt).setVisibility(View.GONE);
		}

		// Loads the stored devices on demand if the manager hasn't loaded them yet; the if does
		// the work whether or not assertions are enabled.
		EyeDeviceManager deviceMgr = EyeDeviceManager.getInstance();
		assert deviceMgr.isLoaded();
		if(!deviceMgr.isLoaded()){
			deviceMgr.loadStoreAll();
		}
		LinkedList<EyeDeviceInfo> eyedevices = deviceMgr.findAllAtList();
		// With no devices an empty adapter is set so old rows disappear, and a non-cancelable
		// dialog leaves only the choice to add a device or leave the screen.
		if (eyedevices == null || eyedevices.isEmpty()) {
			adapter = new ExAdapter(this);// 自定义ExpandLisAAdapter
			exList = (ExpandableListView) findViewById(R.id.lvDynamic);
			exList.setAdapter(adapter);
			noDeviceDialog = new AlertDialog.Builder(this,
					R.style.Theme_Sphinx_Dialog_Alert)
					.setTitle(getResources().getText(R.string.shebeikong))
					.setPositiveButton(
							getResources().getText(R.string.tianjia),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									addDevice();
								}
							}
					).setNegativeButton(
							getResources().getText(R.string.tuichu),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									finish();
								}
							}
					).setCancelable(false).create();
			noDeviceDialog.show();

		} else {
			// ListView展开
			this.initListData();
			adapter = new ExAdapter(this);
			exList = (ExpandableListView) findViewById(R.id.lvDynamic);
			exList.setSelector(R.drawable.selector_list_item);
			exList.setAdapter(adapter);
			// Group indicator and dividers are removed because rows have no children to expand;
			// each row draws its own layout.
			exList.setGroupIndicator(null);
			exList.setDivider(null);
			exList.setOnChildClickListener(new ChannelClickListener());
			// A group tap opens the device's detail or recording screen instead of expanding the
			// group.
			exList.setOnGroupClickListener(new NoNeed2ShowChildListener());
			childData.clear();
		}
	}

	/**
	 * Records the tapped position and its text from an ArrayAdapter parent, then opens the options
	 * menu for entry modes 0, 1 and 3; other modes only record the selection.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int itemid,
			long id) {
		item = itemid;
		ArrayAdapter<String> array = (ArrayAdapter<String>) parent.getAdapter();
		current = array.getItem(itemid);
		if (comefrom == 0) {
			openOptionsMenu();
		} else if (comefrom == 1) {
			openOptionsMenu();
		} else if (comefrom == 3) {
			openOptionsMenu();
		}
	}

	private void addDevice() {
		// With AddDeviceNormal set, the add-type choices are shown directly. Otherwise a first
		// dialog picks between those choices and Wi-Fi setup. Item indexes follow
		// R.array.add_type_arr: 0 opens SydeFenAddActivity with addMode 1, 1 opens it with addMode
		// 2, and 2 starts a LAN search.
		if (GlobalUtil.AddDeviceNormal) {
			new AlertDialog.Builder(this, R.style.Theme_Sphinx_Dialog_Alert)
					.setTitle(R.string.add_type)
					.setItems(R.array.add_type_arr,
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialoginterface, int i) {
									switch (i) {
									case 0:
										Intent intent = new Intent(DeviceListActivity.this,
												SydeFenAddActivity.class);
										intent.putExtra("comefrom", 0);
										intent.putExtra("gengxin", false);
										intent.putExtra("addMode", 1);
										DeviceListActivity.this.startActivity(intent);
										break;
									case 1:
										Intent intent2 = new Intent(DeviceListActivity.this,
												SydeFenAddActivity.class);
										intent2.putExtra("comefrom", 0);
										intent2.putExtra("gengxin", false);
										intent2.putExtra("addMode", 2);
										DeviceListActivity.this.startActivity(intent2);
										break;
									case 2:
										WifiManager wifiManager = (WifiManager) DeviceListActivity.this
												.getSystemService(Context.WIFI_SERVICE);
										// The multicast lock is created only while GlobalUtil.lock
										// is null, so later searches started here reuse the shared
										// lock.
										if (GlobalUtil.lock == null) {
											GlobalUtil.lock = wifiManager
													.createMulticastLock("test wifi");
										}
										// The dialog is kept in addDialog so onResume can refresh
										// it after a device is added.
										addDialog = new AddDeviceDialog();
										addDialog.WlanSearchDevices(DeviceListActivity.this);
										break;
									}
								}
							})
					.setNegativeButton(R.string.IDS_Btn_Quit,
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialoginterface, int i) {
									dialoginterface.dismiss();
								}
							}).show();

		} else { // 第一级对话框

			// The first level lists the add_mode_arr entries: 0 opens the same add-type choices as
			// the branch above, 1 starts Wi-Fi setup.
			final ArrayAdapter<String> arrayAdapter1 = new ArrayAdapter<String>(
					getApplicationContext(), R.layout.layout_item_addtype,
					this.getResources().getStringArray(R.array.add_mode_arr));

			new AlertDialog.Builder(this, R.style.Theme_Sphinx_Dialog_Alert)
					.setTitle(R.string.add_mode)
					.setAdapter(arrayAdapter1,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int from) {
									switch (from) {
									case 0:
										// 第二级对话框
										new AlertDialog.Builder(DeviceListActivity.this,
												R.style.Theme_Sphinx_Dialog_Alert)
												.setTitle(R.string.add_type)
												.setItems(
														R.array.add_type_arr,
														new DialogInterface.OnClickListener() {
															public void onClick(
																	DialogInterface dialoginterface,
																	int i) {
																switch (i) {
																case 0:
																	Intent intent = new Intent(
																			DeviceListActivity.this,
																			SydeFenAddActivity.class);
																	intent.putExtra(
																			"comefrom",
																			0);
																	intent.putExtra(
																			"gengxin",
																			false);
																	intent.putExtra(
																			"addMode",
																			1);
																	DeviceListActivity.this.startActivity(intent);
																	break;
																case 1:
																	Intent intent2 = new Intent(
																			DeviceListActivity.this,
																			SydeFenAddActivity.class);
																	intent2.putExtra(
																			"comefrom",
																			0);
																	intent2.putExtra(
																			"gengxin",
																			false);
																	intent2.putExtra(
																			"addMode",
																			2);
																	DeviceListActivity.this.startActivity(intent2);
																	break;
																case 2:
																	WifiManager wifiManager = (WifiManager) DeviceListActivity.this
																			.getSystemService(Context.WIFI_SERVICE);
																	if (GlobalUtil.lock == null) {
																		GlobalUtil.lock = wifiManager
																				.createMulticastLock("test wifi");
																	}
																	addDialog = new AddDeviceDialog();
																	addDialog.WlanSearchDevices(DeviceListActivity.this);
																	break;
																}

															}
														})
												.setNegativeButton(
														R.string.IDS_Btn_Quit,
														new DialogInterface.OnClickListener() {
															public void onClick(
																	DialogInterface dialoginterface,
																	int i) {
																dialoginterface.dismiss();
															}
														}).show();
										break;
									case 1:
										Intent intent = null;
										// HAS_SMARTLINK picks the SmartLink prompt; otherwise the
										// step-by-step Wi-Fi setup opens.
										if (GlobalUtil.HAS_SMARTLINK) {
											intent = new Intent(
													DeviceListActivity.this,
													SmartLinkPromtActivity.class);
										} else {
											intent = new Intent(
													DeviceListActivity.this,
													WifiStep1Activity.class);
										}
										DeviceListActivity.this.startActivity(intent);
										break;
									}
								}
							})
					.setNegativeButton(R.string.IDS_Btn_Quit,
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialoginterface, int i) {
									dialoginterface.dismiss();
								}
							}).show();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.e("DeviceListActivity", "onDestroy");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Only result code 2 acts: the returned "current" device name goes to MainActivity, started
	 * directly when this screen was opened from the load path, or handed back to this screen's
	 * caller with code 2. Either way this screen finishes; codes 0, 1 and others are ignored.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (resultCode) {
		case 0:
			break;
		case 1:
			break;
		case 2:
			// Result code 2 is expected to carry an intent with the "current" extra.
			String current = data.getStringExtra("current");
			Intent i = new Intent(this, MainActivity.class);
			i.putExtra("current", current);
			if (comefrom == GlobalUtil.fromLoad) {
				i.putExtra("comefrom", GlobalUtil.fromList);
				startActivity(i);
			} else {
				setResult(2, i);
			}
			finish();
			break;
		default:
			break;
		}
	}

	
	
	@Override
	protected void onResume() {
		super.onResume();
		Log.i("List", "onResume");
		// Dismissing first keeps a second no-device dialog from stacking on the old one, since
		// initList below builds a new dialog each time the list is empty.
		if (noDeviceDialog != null) {
			noDeviceDialog.dismiss();
		}
		
		initList();
		//在添加设备后在搜索界面中的添加设备按钮状态显示
		if(addDialog != null){
			addDialog.notifyDataSetChanged();
		}
	}
	
	
	@Override
	protected void onPause() {
		super.onPause();
		// initListData registers this screen again on resume; a screen left or finished gets no
		// more device-list callbacks.
		EyeDeviceManager.getInstance().setListener(null);
	}

	/**
	 * Reads the device's stored alarm state and passes it with the device to
	 * AlarmSetting.alarmSet. deviceName must name a device the manager knows, because
	 * getDeviceInfo's result is used unchecked. The row's switch picture changes only when
	 * getGroupView runs again with a rebuilt alarmStatus.
	 */
	private void doAlarmSetting(String deviceName) {

		EyeDeviceManager eyeDeviceManager = EyeDeviceManager.getInstance();
		EyeDeviceInfo device = eyeDeviceManager.getDeviceInfo(deviceName);
		int alarmState = device.getAlarmOpen();
		Log.i("AlarmSetting", "开关状态前：" + alarmState);
		device.getUID();
		AlarmSetting setting = new AlarmSetting(DeviceListActivity.this,
				device);
		setting.alarmSet(alarmState);
	}

	/**
	 * 载入每一个列表信息
	 */
	private void initListData() {
		// Both lists are cleared first because the loop appends; without that, each refresh would
		// duplicate every row.
		groupData.clear();
		childData.clear();
		EyeDeviceManager deviceMgr = EyeDeviceManager.getInstance();
		assert deviceMgr.isLoaded();
		if(!deviceMgr.isLoaded()){
			deviceMgr.loadStoreAll();
		}
		// Registers this screen for device-list changes; onPause removes it again.
		deviceMgr.setListener(this);
		LinkedList<EyeDeviceInfo> listEyeDevice = deviceMgr.findAllAtList();
		if ((listEyeDevice != null) && (!listEyeDevice.isEmpty())) {
			// For example, two devices give four arrays of length 2, indexed the same way as
			// groupData.
			name = new String[listEyeDevice.size()];
			chan = new int[listEyeDevice.size()];
			status = new int[listEyeDevice.size()];
			alarmStatus = new int[listEyeDevice.size()];
			for (int i = 0; i < name.length; i++) {
				name[i] = listEyeDevice.get(i).getDeviceName();
				chan[i] = listEyeDevice.get(i).getChanTotal();
				String ip = listEyeDevice.get(i).getHost();
				status[i] = listEyeDevice.get(i).getStatus();
				Map<String, String> curGroupMap = new HashMap<String, String>();
				groupData.add(curGroupMap);
				String uid = listEyeDevice.get(i).getUID();
				// A device with a non-empty UID shows the UID and its real alarm state; one
				// without shows its host and -1, which marks it as having no alarm control. For
				// example, name "Gate" with UID "X1" gives "Gate[X1]".
				if (uid != null && uid.length() > 0) {
					curGroupMap.put(G_TEXT, name[i] + "[" + uid + "]");
					alarmStatus[i] = listEyeDevice.get(i).getAlarmOpen();
				} else {
					curGroupMap.put(G_TEXT, name[i] + "[" + ip + "]");
					alarmStatus[i] = -1;
				}
				List<Map<String, String>> children = new ArrayList<Map<String, String>>();
				// Channel labels are built only outside the load path and numbered from 1: a
				// device with 3 channels gets labels ending in 1, 2 and 3.
				if (comefrom != GlobalUtil.fromLoad) {
					for (int j = 0; j < chan[i]; j++) {
						Map<String, String> curChildMap = new HashMap<String, String>();
						children.add(curChildMap);
						curChildMap
								.put(C_TEXT1, getResources().getString(R.string.tongdao) + (j + 1));
					}
				}

				childData.add(children);
			}
		}
	}
	
	

	/**
	 * Shows the notification banner unless the user closed it before; the flag lives in the
	 * "sharesetting" preferences and defaults to true.
	 */
	private void initNotifyView(){
		SharedPreferences sp = this.getSharedPreferences("sharesetting",
				Context.MODE_PRIVATE);
		boolean isShow = sp.getBoolean("shownotifylabel", true);
		
		if(!isShow){
			findViewById(R.id.id_layout_notify_promt).setVisibility(View.GONE);
		}
		Button btnDelteNotifyPromt = (Button)findViewById(R.id.id_btn_delte_notify_promt);
		btnDelteNotifyPromt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				findViewById(R.id.id_layout_notify_promt).setVisibility(View.GONE);

				// Stores false so the banner stays hidden on every later initList, not only for
				// this view.
				SharedPreferences sp = DeviceListActivity.this.getSharedPreferences("sharesetting",
						Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sp.edit();
				editor.putBoolean("shownotifylabel", false).commit();
			}
		});	
	}

	/**
	 * 设备列表变化时回调，在主线程刷新页面
	 */
	@Override
	public void updataDeviceList() {
		// The manager may call back from another thread, so the rebuild, which touches views, is
		// posted to the UI thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				initList();// 刷新页面
			}
		});

	}

	/**
	 * Caches a row's child views in the row's tag so recycled rows skip the findViewById lookups.
	 */
	class ViewHolder {
		TextView title; // UID或IP+通道数
		ImageView button;// 修改和回放设备信息按钮
		TextView title2;// 设备名
		ImageView image;// 设备图标
		MySlipSwitch slwAlarm;
		LinearLayout mNotiShowLayout;
	}

	/**
	 * Renders one row per groupData entry and reports no children, so groups have nothing to
	 * expand.
	 */
	class ExAdapter extends BaseExpandableListAdapter {
		DeviceListActivity exlistview;

		public ExAdapter(DeviceListActivity elv) {
			exlistview = elv;
		}

		public Object getChild(int groupPosition, int childPosition) {
			return null;
		}

		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		/**
		 * Ids are the group positions themselves; initList replaces the adapter after every
		 * device-list change.
		 */
		public boolean hasStableIds() {
			return true;
		}

		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			return null;
		}

		public int getChildrenCount(int groupPosition) {
			return 0;
		}

		public Object getGroup(int groupPosition) {
			// Returns the bracketed text that getGroupView splits into name and id.
			return groupData.get(groupPosition).get(G_TEXT).toString();
		}

		public int getGroupCount() {
			return groupData.size();
		}

		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent){
			ViewHolder holder;
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) DeviceListActivity.this
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.sydefen_listview, null);
				holder = new ViewHolder();
				holder.title = (TextView) convertView
						.findViewById(R.id.content_001);
				holder.title2 = (TextView) convertView
						.findViewById(R.id.titleText);
				holder.button = (ImageView) convertView
						.findViewById(R.id.fuckallButton);
				holder.image = (ImageView) convertView
						.findViewById(R.id.image);

				holder.slwAlarm = (MySlipSwitch) convertView
						.findViewById(R.id.slp_alarm);

				holder.mNotiShowLayout = (LinearLayout) convertView
						.findViewById(R.id.layoutnotification);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			String infoMsg = getGroup(groupPosition).toString();
			// Splits the text built by initListData at the last '[' and the last ']'. For
			// example, "Door1[ABC123]" gives the name "Door1" and the id "ABC123"; brackets in the
			// device name stay in the name, since the id has none.
			final String deviceName = infoMsg.substring(0, infoMsg.lastIndexOf("["));
			String ipString = infoMsg.substring(infoMsg.lastIndexOf("[") + 1,infoMsg.lastIndexOf("]"));
			
			// For example, id "X1" with 4 channels gives "X1 4 ch"; a negative count gives "X1 ?
			// ch".
			String channel = "";//设备通道数目
			if(chan[groupPosition] < 0){
				channel = "?";
			}else{
				channel += chan[groupPosition];//设备通道数目
			}
			
			String info = ipString + " " + channel+ " ch";
			
			holder.title.setText(info);
			holder.title2.setText(deviceName);

			holder.button.setBackgroundResource(R.drawable.info);

			// In the load entry mode the detail button gets no listener.
			if (comefrom != GlobalUtil.fromLoad) {

				holder.button.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						if (comefrom == 5) {
							readRecord(groupPosition);
						} else {
							readDeviceInfo(groupPosition);
						}
					}
				});
			}

			EyeDeviceManager dm = EyeDeviceManager.getInstance();
			// The device is looked up by the displayed name; unknown names and type values outside
			// 0 to 3 keep the house icon.
			EyeDeviceInfo device = dm.getDeviceInfo(deviceName);
			int resDeviceType = R.drawable.frameshow_ptz_layout_device_houseonline;//默认房源图标
			if(device != null){
				int deviceType = device.getSelectDeviceType();// 设备类型
				switch (deviceType) {
					case 0:
						resDeviceType = R.drawable.frameshow_ptz_layout_device_houseonline;
						break;
					case 1:
						resDeviceType = R.drawable.frameshow_ptz_layout_device_cameraonline;
						break;
					case 2:
						resDeviceType = R.drawable.frameshow_ptz_layout_device_petonline;
						break;
					case 3:
						resDeviceType = R.drawable.frameshow_ptz_layout_device_parcelonline;
						break;
				}
			}

			holder.image.setBackgroundResource(resDeviceType);

			if(comefrom != 5){
				//若为本地设备（无UID） 则不显示该按钮
				String uid = device != null ? device.getUID() : null;
				// Only a UID longer than one character after trimming counts here; the alarm
				// controls are then shown only when OVSIAlarmConfig is set.
				if (uid != null && uid.trim().length() > 1) {
					if (GlobalUtil.OVSIAlarmConfig) {
						holder.mNotiShowLayout.setVisibility(View.VISIBLE);
						holder.slwAlarm.setVisibility(View.VISIBLE);
					}

				} else {
					holder.slwAlarm.setVisibility(View.GONE);
				}

			}else{
				//从回放入口进来 相关控件隐藏
				holder.mNotiShowLayout.setVisibility(View.GONE);
				holder.slwAlarm.setVisibility(View.GONE);
			}
			// The switch reflects the state cached when the list was built, not a fresh read from
			// the device.
			final int tempAlarmState = alarmStatus[groupPosition];
			
			// Returning true consumes every touch, so a tap on the banner runs doAlarmSetting once
			// on release and does not also click the row.
			holder.mNotiShowLayout.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction() & MotionEvent.ACTION_MASK) {

						case MotionEvent.ACTION_UP:

							doAlarmSetting(deviceName);
							break;

						case MotionEvent.ACTION_DOWN:

							break;
						default:
							break;
					}
					return true;
				}
			});

			// Consuming the touch here also bypasses the switch's own touch handling, so its
			// picture is set only by the code below.
			holder.slwAlarm.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction() & MotionEvent.ACTION_MASK) {
					case MotionEvent.ACTION_UP:
						doAlarmSetting(deviceName);
						break;
					case MotionEvent.ACTION_DOWN:
						break;
						default:
							break;
					}
					return true;
				}
			});

			// The switch is on only for state 1; both 0 and -1 show it off with the clicked
			// background.
			holder.slwAlarm.setSwitchState(tempAlarmState == 1);

			if (tempAlarmState == 1) {

				holder.slwAlarm.setImageResource(R.drawable.switch_bg,R.drawable.switch_bg, R.drawable.switch_btn);

			} else {
				holder.slwAlarm.setImageResource(R.drawable.switch_bg_click,R.drawable.switch_bg_click, R.drawable.switch_btn);
			}

			return convertView;
		}
	}

	private static final String C_TEXT1 = "c_text1";
	private static final String G_TEXT = "g_text";

	private static final boolean isNeed2ShowChild = false;

	/**
	 * Returns the tapped device and zero-based channel to the caller with result code 1 and
	 * closes; it fires only for child rows, which this adapter never reports.
	 */
	private class ChannelClickListener implements ExpandableListView.OnChildClickListener {
		@Override
		public boolean onChildClick(ExpandableListView arg0, View arg1,
									int groupPosition, int childPosition, long id) {
			Intent intent = new Intent(DeviceListActivity.this,
					MainActivity.class);
			int channel = childPosition;
			String current = name[groupPosition];
			intent.putExtra("current", current);
			intent.putExtra("channel", channel);
			setResult(1, intent);
			finish();
			return true;
		}
	}

	/**
	 * Sends group taps to recording search in entry mode 5 and to the detail screen otherwise;
	 * returning false lets the list run its own group handling, which has no children to expand
	 * here.
	 */
	private class NoNeed2ShowChildListener implements ExpandableListView.OnGroupClickListener {
		/**
		 * 不需要显示下面的通道信息
		 */
		@Override
		public boolean onGroupClick(ExpandableListView parent, View view, int groupPosition, long id) {

			if (comefrom == 5) {
				readRecord(groupPosition);
			} else {
				readDeviceInfo(groupPosition);
			}
			return false;
		}

	}

	public static String shareFile = "sharefile";
	public SharedPreferences settings;


}
