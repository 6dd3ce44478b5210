/*
 * Drives the screen that adds a camera record or edits a stored one, either by UID or by host and
 * port, and keeps the result in EyeDeviceManager. onCreate opens the shared preferences and calls
 * InitViews, which decides add versus edit from the "current" extra and loads stored values
 * through UpdateRecord and SetDefaultValue; the save button then validates the form and writes it
 * back through setValuesToDeviceInfo, saveStore and updataDeviceList. Push alarm switching runs
 * alarmSetting on worker threads that wait for PushManager callbacks and report to AlarmHandler.
 * Password dialogs go through showLockDialog, and the remote-setting request reports to mHandler.
 * A third Handler, handler, finishes channel detection, onReceive parses buffered TLV packets that
 * feed the same fields, and state such as alarmOpen, mResult, DEVICEMODE, selectCount and
 * progressDialog is shared by all these paths.
 */
package com.pritevo.mobileeyedoor.plus;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.AppApplication;
import com.pritevo.BaseActivity;
import com.pritevo.mobileeyedoor.humovi.R;
import com.dorberio.adapter.OWSP_DateTime;
import com.sydefen.net.BeanCollections;
import com.sydefen.net.INetResponse;
import com.jaldezo.base.protocol.net.IProtocolResponse;
import com.jaldezo.base.protocol.net.ProtocolRequest;
import com.jaldezo.base.video.LTVideoBasic;
import com.jaldezo.base.video.bean.DeviceInfo;
import com.jaldezo.base.video.protocol.OWSP_StreamType;
import com.melvirex.PushManager;
import com.video.h264.EyeProtocolPacker;
import com.video.h264.GlobalUtil;
import com.zxing.activity.CaptureActivity;

import common.device.EyeDeviceInfo;
import common.device.EyeDeviceManager;
import common.file.FileManager;
import common.setting.SoftInfo;
import common.util.Log;
import common.util.ToastUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SydeFenAddActivity extends BaseActivity implements
		View.OnTouchListener, OnClickListener {
	
	public static final boolean DEBUG_DEVICETYPE = false;
	
	/**
	 * Byte length of the packet header that onReceive expects in front of the TLV stream; together
	 * with the 4-byte TLV header below, a TLV value starts at m_DataBufReadIndex + 8 + 4.
	 */
	int OWSPACKETSIZE = 8;
	/**
	 * Byte length of each TLV header (type plus length) inside a packet; onReceive stops walking a
	 * packet once 4 or fewer bytes are left.
	 */
	int TVLHEADERSIZE = 4;
	/**
	 * Filled from the delaytime field of a device-server response, forwarded as the "lockdelay"
	 * extra to the remote setting screen and saved under "lockintervaltime" by
	 * UpdateSharePreference.
	 */
	private int lockDelayTime; // 查询到的锁定间隔时间

	/**
	 * The two values DEVICEMODE can hold: UID mode saves the UID and blanks host and port, the
	 * other mode saves host and port and blanks the UID. The "addMode" intent extra is compared
	 * against the same values.
	 */
	private static final int UIDMODE = 1;
	private static final int NORMODE = 2;
	private static final String TAG = SydeFenAddActivity.class.getSimpleName();
	/**
	 * Name of the preferences file behind settings; onCreate opens it before InitViews because
	 * UpdateRecord hands settings to EyeDeviceManager.setToSettings.
	 */
	public static String shareFile = "sharefile";

	public SharedPreferences settings;

	private EditText uid;
	private RadioButton nomergr;
	private RadioButton uidgr;
	private RadioGroup addtypeRg;

	private RadioButton rgClose;
	private RadioButton rgOpen;
	private RadioGroup rg;

	private EditText record;
	private EditText server;
	private EditText username;
	private EditText port;
	private EditText passworld;
	private final int defaultChannel = 0;
	private Button check;
	private Button cancle;
	/**
	 * getChannelSucc makes handler message 3 act only once and makes a late message 4 merely
	 * dismiss the dialog; isGetChannelRun decides whether device-info answers refresh the device
	 * list and end the receive loop.
	 */
	boolean getChannelSucc = false;
	boolean isLoginErr = false;
	boolean isGetChannelRun = false;
	/**
	 * Result of ConnectServer inside getIp: 0 means the socket connected, anything else sends
	 * getIp to normal_method.
	 */
	int nRes = 0;
	String getInfo = null;
	private final int MAXSIZE = 1024 * 10;
	private RadioGroup osg;
	private RadioButton oss;
	private RadioButton osm;
	/**
	 * Stream type chosen for playback; -1 means none chosen yet, and SetDefaultValue then derives
	 * it from bit 0 of the stored device type.
	 */
	private int owspType = -1;

	/**
	 * Action codes for showLockDialog; they pick the dialog title, whether the confirm field is
	 * shown, and what the OK button does.
	 */
	private final int SHOW_ENTER_PWD_DIALOG = 1;
	private final int SHOW_RE_ENTER_DIALOG = 2;
	private final int SHOW_CHANGE_PWD_DIALOG = 3;
	private final int SHOW_CONFIRM_UNLKPWD_DIALOG = 4;
	private final int SHOW_DEVICE_SETTING_PWD_DIALOG = 5;

	/**
	 * Message codes for mHandler only. handler reads its own numbers, so the same value means
	 * different things there (0 here refreshes the lock radio, in handler it opens the options
	 * menu).
	 */
	private final int FRESH_LOCKENABLE_VIEW = 0;
	private final int LOGIN_RSP_FAILD = 2;
	private final int RESTART_RSP_SUCC = 3;
	private final int UNLOCK_EDITABLE_VIEW = 4;
	private final int SHOW_MORE_SETTING_VIEW = 5;
	private final int HIDE_MORE_SETTING_VIEW = 6;
	private final int SUPPORT_FUCTION_RESULT = 7;
	private final int NO_RECOGNIZE_TLV = 9;
	private final int PERMISSON_DENY = 10;
	private final int PERMISSION_DENY_2 = 11;
	private final int SHOW_RUNNING_DIALOG = 12;
	private final int CLOSE_RUNNING_DIALOG = 13;
	private final int RUN_CHANGE_PWD = 14;
	private final int RUN_DEVICE_GET = 15;
	private final int CHANGE_PWD_ERR = 16;
	private final int CHANGE_PWD_SUCC = 17;
	private final int RUN_TIME_ASYNC = 18;
	private final int FINISH_ACTIVITY = 19;

	private final int CANT_NOT_EDIT_ALARM = 20;
	/**
	 * Configuration modes; config_mode starts at -1, meaning neither mode.
	 */
	private final int CONFIG_DEVICE_SETTING_MODE = 0;
	private final int CONFIG_MULTIUSER_REQUEST_MODE = 1;
	private int config_mode = -1;
	/**
	 * Read from the "gengxin" extra (default true): true loads the stored record into the form,
	 * false fills in a fresh "deviceN" name, and setValuesToDeviceInfo then forces stream type 0.
	 */
	public boolean gengxin = true;
	/**
	 * Name of the record being edited, taken from the "current" extra; null while adding.
	 */
	String currentRecord = null;
	boolean isAdding = true;
	/**
	 * Caller tag from the "comefrom" extra; Back, Saveingauto and onKeyDown pick the result they
	 * return from it.
	 */
	int comefrom = 0;
	/**
	 * Outcome of the last push switch, written by the PushManager callbacks and read by
	 * alarmSetting and AlarmHandler; alarmSetting resets it to -1 before each request, so -1
	 * afterwards means no answer arrived.
	 */
	int mResult = -1;
	boolean isSocket = true;

	byte[] ip = new byte[4];
	byte[] recv = new byte[56];

	/**
	 * Host and port resolved by getIp or normal_method; getIp (the long) is the packed IPv4
	 * address that change() formats into autoIp.
	 */
	String getIP;
	int getPort;
	long getIp;

	/**
	 * Values of an automatically detected device; setValuesToAutoIdDeviceInfo copies them into a
	 * record and onChangeAutoStart saves it under autoRecord.
	 */
	String autoRecord;
	String autoIp;
	String autoUser;
	String autoPass;

	int getport;
	int iMessage;

	/**
	 * Record loaded by SetDefaultValue for currentRecord; the lock password check, the rename
	 * path, the remote-setting request and the password-change message all read it.
	 */
	EyeDeviceInfo eyedevice;

	/**
	 * Device identity in the form "companyId|deviceId|deviceName", built by OnDVSInforRequest and
	 * split by SetDefaultValue; a non-empty value lets the alarm switches skip the device query.
	 */
	private String deviceInfo = "";
	/**
	 * Single progress dialog shared by all handlers and threads. closeRunningDialog and
	 * closeSocket set it to null after dismissing, and showRunningDialog only creates one when it
	 * is null, so a leftover dialog keeps its old title.
	 */
	private ProgressDialog progressDialog = null;

	/**
	 * getChannel is true while a JudChannel request is pending; getChannelTime counts its
	 * one-second timer ticks toward the 30-tick timeout.
	 */
	private boolean getChannel = false;
	private int getChannelTime = 0;

	/**
	 * Version starts equal to newVersion; once a device reports a version below 5.0, onReceive
	 * switches it to oldVersion so OnVersionInfoResponse stops asking for another fetch.
	 */
	private int Version = 1;
	private int newVersion = 1;
	private int oldVersion = 2;

	/**
	 * Six check boxes kept in the same order as set_chanCountIDs and selectCounts, so index i in
	 * all three arrays is one choice.
	 */
	private CheckBox[] channelCounts = new CheckBox[6];

	/**
	 * Chosen channel count, where 0 means automatic detection; setValuesToDeviceInfo stores it as
	 * a byte and OnDVSInforRequest replaces 0 with the count the device reports.
	 */
	private int selectCount = 0;

	private int[] set_chanCountIDs = { R.id.set_chanCount_auto,
			R.id.set_chanCount_1, R.id.set_chanCount_2, R.id.set_chanCount_3,
			R.id.set_chanCount_d, R.id.set_chanCount_32 };

	/**
	 * Channel count behind each check box; index 0 (count 0) is the automatic choice.
	 */
	private int[] selectCounts = { 0, 1, 2, 3, 4, 32 };

	/**
	 * Records count and checks the matching box alone, making the check boxes behave like a radio
	 * group. A count not in the table, such as 8, checks the automatic box while selectCount still
	 * keeps 8.
	 */
	private void selectChannel(int count) {
		selectCount = count;

		int index = 0;

		// 查表找到选中项的下标
		for (index = 0; index < selectCounts.length; index++) {
			if (count == selectCounts[index]) {
				break;
			}
		}

		// index equals the table length only when the loop found no match.
		if (index < selectCounts.length) {
			for (int i = 0; i < channelCounts.length; i++) {
				channelCounts[i].setChecked(i == index);
			}
		} else {
			// 自动识别
			for (int i = 0; i < channelCounts.length; i++) {
				channelCounts[i].setChecked(i == 0);
			}
		}
	}

	/**
	 * Turns a click on any channel box into its count by finding the clicked id's position in
	 * set_chanCountIDs; for example, clicking the last box selects 32.
	 */
	View.OnClickListener channelOnclickListener = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			int id = arg0.getId();

			for (int i = 0; i < set_chanCountIDs.length; i++) {
				if (id == set_chanCountIDs[i]) {
					selectChannel(selectCounts[i]);
					break;
				}
			}
		}
	};

	/**
	 * UID mode by default; SetDefaultValue switches to host/port mode when the stored UID is
	 * empty, and the mode radio buttons change it through setDeviceMode.
	 */
	private int DEVICEMODE = UIDMODE;
	/**
	 * Push alarm state, 1 on and 0 off; it drives the alarm radio buttons, blocks deleting and
	 * editing the UID while on, and is persisted by updateDeviceAlarm.
	 */
	private int alarmOpen = 0;
	/**
	 * Names of devices now playing, from the "isRuns" extra in edit mode; isDeviceRuning looks for
	 * currentRecord among them.
	 */
	private String[] runsDeviceName;

	private String rc4Key = "YOUR_RC4_KEY";
	/**
	 * companyId, deviceId, deviceName and languageType are copied into the DeviceBean that
	 * alarmSetting sends to PushManager.
	 */
	private String companyId = "";
	private String deviceId = "";
	private String deviceName = "";
	private String phoneId = "0001";
	private String pushType = "3";
	private String languageType = "0";

	/**
	 * 1 locks the record's settings behind a password, 0 leaves them open; the lock radio group
	 * and the unlock dialog change it.
	 */
	private int isLockEnable = 1; // 是否锁定
	private int mAuto_close_stream = 0; // 自动关闭视频流，0为关闭，1为打开。默认为0

	/**
	 * Handles the channel and auto-configuration flow: 0 opens the options menu, 13 dismisses the
	 * dialog, 1 and 2 report auto-configuration success or failure, 3 saves after a channel count
	 * arrived, 4 reports a failed or timed-out fetch, and any other code validates the server and
	 * port fields.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0) {
				Log.e("", "openOptionsMenu");
				openOptionsMenu();
			} else {
				if (msg.what == CLOSE_RUNNING_DIALOG) {
					if (progressDialog != null) {
						try {
							progressDialog.dismiss();
						} catch (Exception e) {

						}
					}
				} else if (msg.what == 1) {
					if (progressDialog != null) {
						try {
							progressDialog.dismiss();
						} catch (Exception e) {

						}
					}

					// Saves the automatically detected record and returns to the caller through
					// Saveingauto.
					onChangeAutoStart();

					Toast.makeText(SydeFenAddActivity.this, R.string.autoSucc,
							Toast.LENGTH_SHORT).show();
					return;
				} else if (msg.what == 2) {
					if (progressDialog != null) {
						try {
							progressDialog.dismiss();
						} catch (Exception e) {

						}
					}

					isSocket = false;

					Toast.makeText(SydeFenAddActivity.this, R.string.autoFail,
							Toast.LENGTH_SHORT).show();
					return;
				} else if (msg.what == 3) {
					// The getChannelSucc guard makes this save run once even if the device answers
					// twice; nothing is saved when getChannel is already false because the request
					// has ended.
					if (!getChannelSucc) {
						getChannelSucc = true;
						closeSocket();
						if (getChannel) {
							if (progressDialog != null) {
								try {
									progressDialog.dismiss();
								} catch (Exception e) {

								}
							}
							getChannel = false;

							// Arabic puts the count before the text so it reads correctly right to
							// left, e.g. "4:" followed by the message.
							if (Locale.getDefault().getLanguage().equals("ar")) {
								String text = selectCount
										+ ":"
										+ SydeFenAddActivity.this.getResources()
												.getText(R.string.zidongchenggong);
								Toast.makeText(SydeFenAddActivity.this, text,
										Toast.LENGTH_SHORT).show();
							} else {
								String text = SydeFenAddActivity.this
										.getResources().getText(
												R.string.zidongchenggong)
										+ ":" + selectCount;
								Toast.makeText(SydeFenAddActivity.this, text,
										Toast.LENGTH_SHORT).show();
							}
							selectChannel(selectCount);
							String record = SydeFenAddActivity.this.record
									.getText().toString();
							// Editing: an unchanged name updates the stored record in place, while
							// a new name builds a fresh record and removes the old one, refused
							// when the new name is already taken.
							if (!isAdding)// 更新
							{
								if (record.equals(currentRecord)) { // 名字
									updateDeviceInfo(record);

								} else {
									EyeDeviceManager deviceMgr = EyeDeviceManager
											.getInstance();
									assert (deviceMgr.isLoaded());
									EyeDeviceInfo eyedevice = deviceMgr
											.getDeviceInfo(record);
									if (eyedevice == null) {
										deviceMgr.removeDeviceInfo(currentRecord);

										eyedevice = deviceMgr
												.createDeviceInfo(record);
										setValuesToDeviceInfo(eyedevice);

										deviceMgr.saveStore(record);
										deviceMgr.updataDeviceList();
									} else {
										System.out.println("247++++++++++");
										Toast.makeText(SydeFenAddActivity.this,
												R.string.jilucfu, Toast.LENGTH_SHORT)
												.show();
										return;
									}
								}

								// After a rename, the four GlobalUtil.recordName slots and the
								// device's files follow the new name so nothing still points at
								// the old one.
								if (!record.equals(currentRecord)) {

									for (int i = 0; i < 4; i++) {
										if (GlobalUtil.recordName[i] != null
												&& GlobalUtil.recordName[i]
														.equals(currentRecord)) {
											GlobalUtil.recordName[i] = record;
										}
									}
									FileManager
											.changeDeviceFileName(currentRecord, record);
								}
								Toast.makeText(SydeFenAddActivity.this,
										R.string.IDS_SAVE_RECORD,
										Toast.LENGTH_SHORT).show();
								finish();
								return;
							} else {
								// 添加
								EyeDeviceManager deviceMgr = EyeDeviceManager
										.getInstance();
								assert (deviceMgr.isLoaded());
								EyeDeviceInfo eyedevice = deviceMgr
										.getDeviceInfo(record);
								// Adding: an existing record with the same name is never
								// overwritten; the user only gets the duplicate-name toast.
								if (eyedevice != null) {
									System.out.println("302++++++++++");
									Toast.makeText(SydeFenAddActivity.this,
											R.string.jilucfu, Toast.LENGTH_SHORT)
											.show();

								} else {
									Log.e("", "set record list");

									int myport = 0;

									if (SydeFenAddActivity.this.port.getText()
											.toString().length() == 0)
										myport = 0;
									else
										try {
											myport = Integer.parseInt(SydeFenAddActivity.this.port
													.getText().toString());
										} catch (Exception e) {
										}

									eyedevice = deviceMgr.createDeviceInfo(record);
									setValuesToDeviceInfo(eyedevice);

									deviceMgr.saveStore(record);
									deviceMgr.updataDeviceList();

									// 保存一个最后一个有效的设备配置名字的记录值。
									SharedPreferences.Editor editor = settings
											.edit();
									editor.putString("deviceName", record);
									editor.commit();

									Toast.makeText(SydeFenAddActivity.this,
											R.string.IDS_SAVE_RECORD,
											Toast.LENGTH_SHORT).show();
									Intent intent = new Intent(
											SydeFenAddActivity.this,
											DeviceListActivity.class);
									// Result code 1 with an intent naming DeviceListActivity tells
									// the caller to refresh.
									setResult(1, intent);
									finish();
								}
							}

						}

						closeSocket();
					}
					return;
				} else if (msg.what == 4) {
					// A timeout or failure that arrives after the channel count was already saved
					// only needs to close the dialog.
					if (getChannelSucc) {
						if (progressDialog != null) {
							try {
								progressDialog.dismiss();
							} catch (Exception e) {

							}
						}
						return;
					}

					// Set by onReceive when the device reported an older version; the fetch is
					// retried once in the same mode, and clearing the flag first makes a second
					// failure reach the error path.
					if (reGetChannel) {
						reGetChannel = false;
						JudChannel(getChannelMode);
						return;
					}

					if (getChannel) {
						if (progressDialog != null) {
							try {

								progressDialog.dismiss();
							} catch (Exception e) {

							}
						}
						getChannel = false;

						// 开启/关闭报警失败提示。
						if (getChannelMode == 2) {

							if (alarmOpen == 1) {
								rgOpen.setChecked(true);
								Toast.makeText(SydeFenAddActivity.this,
										R.string.offalafail, Toast.LENGTH_SHORT)
										.show();
							} else if (alarmOpen == 0) {
								rgClose.setChecked(true);
								Toast.makeText(SydeFenAddActivity.this,
										R.string.enalafail, Toast.LENGTH_SHORT)
										.show();
							}
						} else {
							Toast.makeText(SydeFenAddActivity.this,
									R.string.zidongshibai, Toast.LENGTH_SHORT)
									.show();
						}

						closeSocket();
					}
					return;
				}

				// 其它消息：检查服务器地址和端口的输入
				isSocket = true;
				selectChannel(0);

				if (SydeFenAddActivity.this.server.getText().toString()
						.length() == 0) {

					Toast.makeText(SydeFenAddActivity.this, R.string.servernull,
							Toast.LENGTH_SHORT).show();
				} else if (SydeFenAddActivity.this.port.getText().toString()
						.length() == 0) {
					Toast.makeText(SydeFenAddActivity.this, R.string.portnull,
							Toast.LENGTH_SHORT).show();
				} else if (SydeFenAddActivity.this.port.getText().toString()
						.length() > 0
						&& Integer.parseInt(SydeFenAddActivity.this.port.getText()
								.toString()) > 65535) {
					Toast.makeText(SydeFenAddActivity.this, R.string.portError,
							Toast.LENGTH_SHORT).show();
				}
			}

		}

	};

	/**
	 * Colours the name red when another stored record already uses it; the record's own name is
	 * never flagged because isContainDeviceName skips currentRecord.
	 */
	private TextWatcher watcherName = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			if (isContainDeviceName()) {
				record.setTextColor(Color.RED);
			} else {
				record.setTextColor(Color.BLACK);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	private TextWatcher watcherUID = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// The prefix rule only applies once the trimmed text is longer than 2 characters, and
			// the comparison ignores case, so "HU123" passes and "ab12" turns red and skips the
			// duplicate check.
			String s1 = uid.getText().toString();
			// UID 必须以 hu 开头
			if (s1 != null && s1.trim().length() > 2) {
				if (!s1.toLowerCase().startsWith("hu")) {
					uid.setTextColor(Color.RED);
					return;
				}
				uid.setTextColor(Color.BLACK);
			}
			// A UID already held by any record other than the one named in the name field is
			// marked red.
			if (isContainDeviceUID(record.getText().toString())) {
				uid.setTextColor(Color.RED);
			} else {
				uid.setTextColor(Color.BLACK);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	/**
	 * The host and the port are coloured together because isSameDevice treats them as one pair;
	 * the port watcher below does the same check.
	 */
	private TextWatcher watcherAddress = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			if (isDeviceContain()) {
				server.setTextColor(Color.RED);
				port.setTextColor(Color.RED);
			} else {
				server.setTextColor(Color.BLACK);
				port.setTextColor(Color.BLACK);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	private TextWatcher watcherPort = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			if (isDeviceContain()) {
				server.setTextColor(Color.RED);
				port.setTextColor(Color.RED);
			} else {
				server.setTextColor(Color.BLACK);
				port.setTextColor(Color.BLACK);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	/**
	 * Shared by the stream-type, lock and auto-close groups; it only copies the checked choice
	 * into fields that are read later when saving, so nothing is stored until the save button
	 * runs.
	 */
	private RadioGroup.OnCheckedChangeListener checkedChangeListener = new RadioGroup.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			switch (checkedId) {
			case R.id.pso:
				pushswitch = 1;
				break;
			case R.id.psc:
				pushswitch = 0;
				break;
			case R.id.mdso:
				MDswitch = 1;
				break;
			case R.id.mdsc:
				MDswitch = 0;
				break;
			case R.id.eso:
				emailSwitch = 1;
				break;
			case R.id.esc:
				emailSwitch = 0;
				break;
			case R.id.lockdisable:
				isLockEnable = 0;
				break;

			case R.id.lockenable:
				isLockEnable = 1;
				break;
			case R.id.osm:
				owspType = OWSP_StreamType.OWSP_STREAM_MAIN;
				break;
			case R.id.oss:
				owspType = OWSP_StreamType.OWSP_STREAM_SUB;
				break;
			case R.id.rdb_close_stream_off:
				mAuto_close_stream = 0;
				break;
			case R.id.rdb_close_stream_on:
				mAuto_close_stream = 1;
				break;
			default:
				break;

			}

		}
	};

	/**
	 * Warns after each edit when the password holds anything other than ASCII letters and digits;
	 * the text is not blocked, and the save button checks again.
	 */
	private TextWatcher passwordTextWatch = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			if (hasIllegalChar(s.toString())) {
				Toast.makeText(SydeFenAddActivity.this,
						R.string.has_illegal_char_text, Toast.LENGTH_SHORT)
						.show();
			}
		}
	};

	/*
	 * 判断字符串是由数字还是其他字符组成的。
	 */
	public static boolean isNumeric(String str) {
		// Matches zero or more ASCII digits over the whole string, so "554" gives true and "55a"
		// false.
		return str.matches("\\d*");
	}

	/**
	 * Packs up to 8 bytes into a long. With asc the last byte is shifted in first, so b[0] ends up
	 * least significant: {0x01, 0x02} gives 0x0201 = 513, and without asc 0x0102 = 258.
	 */
	public static final long getLong(byte[] b, boolean asc) {
		if (b == null)
			throw new IllegalArgumentException("byte array is null!");
		if (b.length > 8)
			throw new IllegalArgumentException("byte array size > 8 !");
		long result = 0;

		if (asc)
			for (int i = b.length - 1; i >= 0; i--) {
				result <<= 8;

				// Masking with 0xFF keeps a negative byte such as 0xC0 from sign-extending over
				// the bits already collected.
				result |= b[i] & 0xFF;

			}
		else
			for (int i = 0; i < b.length; i++) {
				result <<= 8;

				result |= b[i] & 0xFF;
			}
		return result;
	}

	/*
	 * 根据指定的标志，将一个字符串分隔成小段字符串，这些小字符串存贮在数组中。
	 * 如将“192.168.16.40”分隔成“192”,“168”,“16”以及“40”这四段。
	 */
	public static String[] split(String line, String splitsign) {
		// Splits on the literal separator text rather than a regular expression, so "|" is an
		// ordinary character here; empty pieces are kept, so "a|b|" gives "a", "b" and "".
		if (line == null || splitsign == null)
			return null;

		ArrayList<String> al = new ArrayList<String>();

		while (true) {
			int index = line.indexOf(splitsign);
			if (index == -1)
				break;
			al.add(line.substring(0, index));
			line = line.substring(index + splitsign.length());
		}

		al.add(line);

		return al.toArray(new String[0]);
	}

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers the activity with the application object, which keeps its own list of open
		// activities.
		AppApplication.getAppInstance().addActivity(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setTheme(android.R.style.Theme_Black_NoTitleBar_Fullscreen);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		
		setContentView(R.layout.goolinkadd);

		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// settings must exist before InitViews, because UpdateRecord passes it to
		// EyeDeviceManager.setToSettings.
		settings = getSharedPreferences(shareFile, Context.MODE_APPEND);
		comefrom = getIntent().getIntExtra("comefrom", 0);
		InitViews();

		// Runs after InitViews, so a UID passed by the caller overrides whatever SetDefaultValue
		// loaded.
		String UID = getIntent().getStringExtra("uid");
		if (UID != null && UID.length() > 0) {
			uid.setText(UID);
		}
		// Without the GlobalUtil.NEEDP2P flag only UID devices are offered: the mode choice and
		// the host and port rows are hidden and the mode is fixed to UID.
		if(!GlobalUtil.NEEDP2P){
			addtypeRg.setVisibility(View.GONE);
			DEVICEMODE = UIDMODE;
			findViewById(R.id.ip_layout).setVisibility(View.GONE);
			findViewById(R.id.port_layout).setVisibility(View.GONE);
			findViewById(R.id.uid_layout).setVisibility(View.VISIBLE);
		}
		
	}

	/**
	 * Persists alarmOpen into the named record; a name with no stored record changes nothing.
	 */
	private void updateDeviceAlarm(String record) {
		EyeDeviceManager deviceMgr = EyeDeviceManager.getInstance();
		assert (deviceMgr.isLoaded());
		EyeDeviceInfo eyedevice = deviceMgr.getDeviceInfo(record);
		if (eyedevice != null) {
			eyedevice.setAlarmOpen(alarmOpen);
			deviceMgr.saveStore(record);
			deviceMgr.updataDeviceList();
		}
	}

	/**
	 * Runs the push switch: codes 1 (close) and 2 (open) show a dialog and start a thread, because
	 * alarmSetting blocks waiting for the server answer; code 3 reports success and code 4 reports
	 * failure or the adding result held in mResult.
	 */
	Handler AlarmHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			if (msg.what == 1) {
				if (progressDialog == null) {
					progressDialog = new ProgressDialog(
							SydeFenAddActivity.this);
					progressDialog.setTitle(R.string.alarmclosing);
					progressDialog.setCancelable(false);
					progressDialog.show();
				}

				new Thread() {
					@Override
					public void run() {

						if (alarmSetting(1)) {
							alarmOpen = 0;
							AlarmHandler.sendEmptyMessage(3);
						} else {
							AlarmHandler.sendEmptyMessage(4);
						}

					}
				}.start();

			} else if (msg.what == 2) {
				if (progressDialog == null) {
					progressDialog = new ProgressDialog(
							SydeFenAddActivity.this);
					progressDialog.setTitle(R.string.alarmopening);
					progressDialog.setCancelable(false);
					progressDialog.show();
				}

				new Thread() {
					@Override
					public void run() {

						if (alarmSetting(2)) {
							alarmOpen = 1;
							AlarmHandler.sendEmptyMessage(3);
						} else {
							AlarmHandler.sendEmptyMessage(4);
						}

					}
				}.start();

			} else if (msg.what == 3) {
				if (progressDialog != null) {
					progressDialog.cancel();
				}

				progressDialog = null;

				// Success is persisted under currentRecord, the record being edited.
				updateDeviceAlarm(currentRecord);

				int ID = 0;

				// mResult 2 means opening succeeded; any other value reaching code 3 is the close
				// result 4.
				if (mResult == 2) {
					ID = R.string.enalasucc;
				} else {
					ID = R.string.offalasucc;
				}

				Toast.makeText(SydeFenAddActivity.this, ID, Toast.LENGTH_SHORT)
						.show();

				if (alarmOpen == 0)
					rgClose.setChecked(true);
				else
					rgOpen.setChecked(true);

				afterAlarmAdding();

			} else if (msg.what == 4) {
				if (progressDialog != null) {
					progressDialog.cancel();
				}

				progressDialog = null;

				int ID = 0;

				// -1 means no PushManager callback came before the wait ended; mResult 1 is the
				// adding path's success, so it still counts as enabled and is stored.
				if (mResult == -1) {
					ID = R.string.abnoerr;
				} else {
					if (mResult == 1) {
						ID = R.string.enalasucc;
						alarmOpen = 1;
						updateDeviceAlarm(currentRecord);

					} else if (mResult == 3) {
						ID = R.string.enalafail;
					} else if (mResult == 5) {
						ID = R.string.offalafail;
					} else {
						ID = R.string.abnoerr;
					}
				}

				Toast.makeText(SydeFenAddActivity.this, ID, Toast.LENGTH_SHORT)
						.show();

				if (alarmOpen == 0)
					rgClose.setChecked(true);
				else
					rgOpen.setChecked(true);

				// Finishes the screen when this report follows a newly added device.
				afterAlarmAdding();
			}

		}
	};

	/**
	 * id 2 opens push for the device and id 1 closes it. Runs on a worker thread and waits for the
	 * INetResponse callback, which sets mResult (2 opened, 4 closed, 3 and 5 failed, 1 opened while
	 * adding); returns whether the switch succeeded.
	 */
	private boolean alarmSetting(int id) {

		// No request is made once the activity is finishing, and the caller then sees false.
		if (isFinishing())
			return false;
		mResult = -1;
		final CountDownLatch answered = new CountDownLatch(1);

		// 获取系统当前的语言类型；
		languageType = SoftInfo.getLanguageType(SydeFenAddActivity.this);
		Log.d(TAG, "language = " + languageType);

		// In UID mode the id comes from the UID field and the company from GlobalUtil; in
		// host/port mode the values parsed from deviceInfo by SetDefaultValue or OnDVSInforRequest
		// are used.
		if (DEVICEMODE == UIDMODE) {
			// 重新获取设备信息；

			deviceId = uid.getText().toString();
			companyId = GlobalUtil.companyId;
		}
		deviceName = record.getText().toString();
		BeanCollections.DeviceBean mDevice = new BeanCollections.DeviceBean();
		mDevice.comid = companyId;
		mDevice.devname = deviceName;
		mDevice.devno = deviceId;
		mDevice.language = languageType;

		if (id == 2) {
			PushManager.openPushSever(mDevice, new INetResponse() {
				
				@Override
				public void onResult(int error) {
					closeRunningDialog();
					// While adding, success is stored here (mResult 1); otherwise AlarmHandler
					// stores and reports it.
					if(error == 1 && isAdding)
					{
						SydeFenAddActivity.this.mResult = 1;
						alarmOpen = 1;
						updateDeviceAlarm(deviceName);
					}
					else
						SydeFenAddActivity.this.mResult = error == 1 ? 2 : 3;
					answered.countDown();
				}
			});
		}
		else if (id == 1)
		{
			PushManager.closePushSever(mDevice, new INetResponse() {
				
				@Override
				public void onResult(int error) {
					closeRunningDialog();
					if(error == 1 && isAdding)
					{
						SydeFenAddActivity.this.mResult = 4;
						alarmOpen = 0;
						updateDeviceAlarm(deviceName);
					}
					else
						SydeFenAddActivity.this.mResult = error == 1 ? 4 : 5;
					answered.countDown();
				}
			});
		}

		// HttpUtil gives up after 25 s, so the answer comes before this bound.
		try {
			answered.await(30, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
		}
		// Success is judged only by mResult: opening needs 2 and closing needs 4. While adding, a
		// successful open leaves mResult at 1, so this returns false and AlarmHandler code 4
		// reports it as enabled.
		return mResult == (id == 2 ? 2 : 4);

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Callers marked fromInfo just get the activity closed; other callers receive result code 1 to
	 * refresh their list.
	 */
	private void Back() {

		if (comefrom == GlobalUtil.fromInfo) {
			finish();
		} else {
			Intent intent = new Intent(this, DeviceListActivity.class);
			setResult(1, intent);
			finish();
		}

	}

	/**
	 * Options-menu save: copies the form into the shared preferences and returns result code 2
	 * with the record name under "current".
	 */
	private void Saveing() {
		RestoreValue();
		String record = this.record.getText().toString();
		Intent intent = new Intent(this, DeviceListActivity.class);
		intent.putExtra("current", record);
		setResult(2, intent);

		finish();

	}

	/**
	 * Like Back, but non-fromInfo callers also receive the auto-detected record name under
	 * "current".
	 */
	private void Saveingauto() {

		if (comefrom == GlobalUtil.fromInfo) {
			finish();
		} else {
			Intent intent = new Intent(this, DeviceListActivity.class);
			intent.putExtra("current", autoRecord);
			setResult(1, intent);
			finish();
		}

	}

	/**
	 * Fills the form for currentRecord. With gengxin every field is loaded from the stored record;
	 * without it a free "deviceN" name and the user "Admin" are offered.
	 */
	private void SetDefaultValue(final int m_iCurChannelIndex) {

		record.setText(currentRecord);

		EyeDeviceManager deviceMgr = EyeDeviceManager.getInstance();
		assert (deviceMgr.isLoaded());
		eyedevice = deviceMgr.createDeviceInfo(currentRecord);

		gengxin = getIntent().getBooleanExtra("gengxin", true);

		if (gengxin) {

			username.setText((eyedevice.getUser()));
			passworld.setText((eyedevice.getPassword()));
			server.setText((eyedevice.getHost()));
			int myport = eyedevice.getPort();

			port.setText(Integer.toString(myport));
			uid.setText((eyedevice.getUID()));
			// A stored count missing from selectCounts leaves the automatic box checked while
			// selectCount keeps the stored value.
			selectChannel(eyedevice.getChanTotal());

			alarmOpen = eyedevice.getAlarmOpen();

			if (alarmOpen == 0)
				rgClose.setChecked(true);
			else {
				rgOpen.setChecked(true);
			}

			owspType = eyedevice.getOwsp_type();

			// Bit 0 of the stored device type picks the default stream when none was chosen: type
			// 5 has bit 0 set and gets the main stream, type 4 gets the sub stream.
			int deviceType = eyedevice.getDeviceType() & 1;

			if (owspType == -1) {
				if (deviceType == 0) {
					owspType = OWSP_StreamType.OWSP_STREAM_SUB;
				} else {
					owspType = OWSP_StreamType.OWSP_STREAM_MAIN;
				}
			}
			if (owspType == OWSP_StreamType.OWSP_STREAM_MAIN) {
				osm.setChecked(true);
			} else {
				oss.setChecked(true);
			}

			isLockEnable = eyedevice.getLockable();
			if (isLockEnable == 1) {
				lockeableg.check(R.id.lockenable);
			} else {
				lockeableg.check(R.id.lockdisable);
			}

			// 设备信息
			deviceInfo = eyedevice.getDeviceInfo();
			if (deviceInfo == null || deviceInfo.equals("")) {

			} else {
				// deviceInfo is "companyId|deviceId|deviceName"; pieces 0 and 1 restore the ids
				// alarmSetting sends in host/port mode.
				String Info[] = split(deviceInfo, "|");
				if (Info[0] != null) {
					companyId = Info[0];
				}
				if (Info[1] != null) {
					deviceId = Info[1];
				}
			}
			if (settings == null) {
				settings = this.getSharedPreferences(shareFile,
						Context.MODE_PRIVATE);
			}

			mAuto_close_stream = eyedevice.getShutdownSession();
			((RadioGroup) findViewById(R.id.osg_close_stream))
					.check(mAuto_close_stream == 0 ? R.id.rdb_close_stream_off
							: R.id.rdb_close_stream_on);

			// A record saved with an empty UID was saved in host/port mode, so the screen reopens
			// in that mode.
			if (eyedevice.getUID() == null || eyedevice.getUID().equals("")) {
				DEVICEMODE = NORMODE;
			} else {
				DEVICEMODE = UIDMODE;
			}

		} else {
			// Starts at the record count plus one and counts up until the name is free: with 3
			// records where "device4" exists and "device5" does not, the form shows "device5".
			int deviceSize = deviceMgr.size();
			int i = 1;
			// 遍历当前所保存个数的多少，开始偏移；然后逐步累加；
			boolean isGetDeviceName = true;
			do {
				EyeDeviceInfo eyedevice = deviceMgr.getDeviceInfo("device"
						+ (deviceSize + i));
				if (eyedevice == null) {
					isGetDeviceName = true;
				} else {
					isGetDeviceName = false;
					i++;
				}

			} while (!isGetDeviceName);
			record.setText("device" + (deviceSize + i));
			username.setText("Admin");
		}

	}

	/**
	 * Leaving the name as currentRecord never counts as a duplicate; any other name counts only if
	 * a record with it exists.
	 */
	private boolean isContainDeviceName() {
		if (!record.getText().toString().equals(currentRecord)) {
			EyeDeviceManager deviceMgr = EyeDeviceManager.getInstance();
			assert (deviceMgr.isLoaded());
			EyeDeviceInfo eyedevice = deviceMgr.getDeviceInfo(record.getText()
					.toString());
			if (eyedevice != null)
				return true;
		}
		return false;
	}

	/**
	 * True when any other record holds the same UID ignoring case; the record named recordName is
	 * excluded so a device does not collide with itself when edited.
	 */
	private boolean isContainDeviceUID(String recordName) {
		EyeDeviceManager deviceMgr = EyeDeviceManager.getInstance();
		assert (deviceMgr.isLoaded());
		LinkedList<EyeDeviceInfo> deviceList = deviceMgr.findAllAtList();
		String UID = uid.getText().toString();
		for (int i = 0; i < deviceList.size(); i++) {
			EyeDeviceInfo eyedevice = deviceList.get(i);
			if (eyedevice.getUID().equalsIgnoreCase(UID)
					&& !eyedevice.getDeviceName().equals(recordName)) {
				return true;
			}
		}

		return false;
	}

	private boolean isDeviceContain() {
		EyeDeviceManager deviceMgr = EyeDeviceManager.getInstance();
		assert (deviceMgr.isLoaded());
		int mport = 0;
		// A port that does not parse is compared as 0.
		try {
			mport = Integer.parseInt(port.getText().toString());
		} catch (Exception e) {

		}

		return deviceMgr.isSameDevice(currentRecord, record.getText().toString(),
				server.getText().toString(), mport);

	}

	/**
	 * Switches the form between read-only and editable; the edit button is shown only in read-only
	 * mode and the save button only in edit mode.
	 */
	private void setEditable(boolean isEditable) {

		findViewById(R.id.record_name).setEnabled(isEditable);
		findViewById(R.id.record_name).setFocusableInTouchMode(isEditable);

		findViewById(R.id.set_username).setEnabled(isEditable);
		findViewById(R.id.set_username).setFocusableInTouchMode(isEditable);

		findViewById(R.id.set_passworld).setEnabled(isEditable);
		findViewById(R.id.set_passworld).setFocusableInTouchMode(isEditable);

		findViewById(R.id.set_server).setEnabled(isEditable);
		findViewById(R.id.set_server).setFocusableInTouchMode(isEditable);

		findViewById(R.id.set_port).setEnabled(isEditable);
		findViewById(R.id.set_port).setFocusableInTouchMode(isEditable);

		findViewById(R.id.set_uid).setEnabled(isEditable);
		findViewById(R.id.set_uid).setFocusableInTouchMode(isEditable);

		if (isEditable) {
			findViewById(R.id.record_name).requestFocus();
		}

		for (int i = 0; i < set_chanCountIDs.length; i++) {
			findViewById(set_chanCountIDs[i]).setEnabled(isEditable);
		}

		// Even in edit mode the UID stays locked while the push alarm is on, and the alarm group
		// is hidden so it cannot be switched while editing.
		if (isEditable) {
			if (isDeviceAlarmOpen()) {
				findViewById(R.id.set_uid).setEnabled(false);
				findViewById(R.id.set_uid).setFocusableInTouchMode(false);

			}

			findViewById(R.id.edite_dele).setVisibility(View.GONE);
			findViewById(R.id.save_dele).setVisibility(View.VISIBLE);
			findViewById(R.id.alarmgoup).setVisibility(View.GONE);

		} else {
			findViewById(R.id.edite_dele).setVisibility(View.VISIBLE);
			findViewById(R.id.save_dele).setVisibility(View.GONE);
			findViewById(R.id.edite_dele).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {

							// Unlocking goes in this order: a password dialog, then a block while
							// the alarm is on, then a block while the device is playing; otherwise
							// the form unlocks.
							if (autoCloseAlarmAndPlay()) {

								showLockDialog(SHOW_ENTER_PWD_DIALOG);

							} else if (isDeviceAlarmOpen()) {
								mHandler.sendEmptyMessage(CANT_NOT_EDIT_ALARM);
							} else if (isDeviceRuning()) {
								Toast.makeText(
										SydeFenAddActivity.this,
										getResources().getText(
												R.string.deviceplaying),
										Toast.LENGTH_SHORT).show();
							}

							else {
								mHandler.sendEmptyMessage(UNLOCK_EDITABLE_VIEW);
							}
						}
					});
		}

		findViewById(R.id.osm).setEnabled(isEditable);
		findViewById(R.id.oss).setEnabled(isEditable);

		findViewById(R.id.lockenable).setEnabled(isEditable);
		findViewById(R.id.lockdisable).setEnabled(isEditable);
		findViewById(R.id.rdb_close_stream_off).setEnabled(isEditable);
		findViewById(R.id.rdb_close_stream_on).setEnabled(isEditable);

		findViewById(R.id.edt_select_devicetype).setEnabled(isEditable);

	}

	/**
	 * Opens Wi-Fi setup for the record named in the form, passing it as "record"; a blank name
	 * only shows a toast.
	 */
	private void addWifiConfigButton() {
		Button settings_wifi_btn = (Button) findViewById(R.id.settings_wifi_btn);
		settings_wifi_btn.setVisibility(View.VISIBLE);
		settings_wifi_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String r = record.getText().toString();
				if ("".equals(r.trim())) {
					Toast.makeText(getBaseContext(),
							"\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7UID", Toast.LENGTH_SHORT).show();
				} else {
					Intent itent = new Intent(SydeFenAddActivity.this,
							WifiConfigActivity.class);
					itent.putExtra("record", r);
					startActivity(itent);
				}
			}
		});
	}

	private void addDelectButton() {
		Button delectButton = (Button) findViewById(R.id.settings_dele_btn);
		delectButton.setVisibility(View.VISIBLE);
		delectButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				DelectDialog(SydeFenAddActivity.this).show();
			}
		});

	}

	/**
	 * Confirming deletes the record only when the push alarm is off or the device is in host/port
	 * mode; otherwise the dialog closes without deleting.
	 */
	public AlertDialog.Builder DelectDialog(Context context) {
		String msg = getResources().getText(R.string.sure_delete_device)
				+ currentRecord + "?";
		AlertDialog.Builder d = new AlertDialog.Builder(context,
				R.style.Theme_Sphinx_Dialog_Alert)
				.setTitle(msg)
				.setPositiveButton(R.string.IDS_Sure,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								if (alarmOpen == 0
										|| DEVICEMODE == NORMODE) {
									EyeDeviceManager deviceMgr = EyeDeviceManager
											.getInstance();
									assert (deviceMgr.isLoaded());
									deviceMgr.removeDeviceInfo(currentRecord);
									deviceMgr.updataDeviceList();
									Toast.makeText(
											SydeFenAddActivity.this,
											getResources().getText(
													R.string.deletesuccess),
											Toast.LENGTH_SHORT).show();
									Back();
								}

							}
						})
				.setNegativeButton(R.string.IDS_Dispos,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {

							}
						});
		return d;
	}

	private void InitViews() {
		currentRecord = getIntent().getStringExtra("current");// 获取 key 是current的值

		// No "current" extra means a new device is being added. Otherwise currentRecord holds the name
		// of the record being edited.
		isAdding = (currentRecord == null);// 是添加 还是修改

		// Only the edit path knows which devices are playing, through the "isRuns" extra.
		if (isAdding == false) {

			runsDeviceName = getIntent().getStringArrayExtra("isRuns");
		}

		if (isAdding)
			((TextView) findViewById(R.id.textView1)).setText(R.string.add);
		else {
			TextView titleText = (TextView) findViewById(R.id.textView1);
			titleText.setText(currentRecord);
			addWifiConfigButton();
			addSwitchView();
		}
		// Called before the EditText fields are looked up; setEditable finds its views by id
		// itself, so this order works.
		setEditable(currentRecord == null);
		username = (EditText) findViewById(R.id.set_username);
		passworld = (EditText) findViewById(R.id.set_passworld);

		server = (EditText) findViewById(R.id.set_server);
		port = (EditText) findViewById(R.id.set_port);
		uid = (EditText) findViewById(R.id.set_uid);

		rg = (RadioGroup) findViewById(R.id.RG);
		rgClose = (RadioButton) findViewById(R.id.alarmClose);
		rgOpen = (RadioButton) findViewById(R.id.alarmOpen);

		rgClose.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				doAlarmClose();
			}
		});

		rgOpen.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				doAlarmOpen();
			}
		});

		// Binds each check box to the shared click listener that keeps exactly one box checked.
		for (int i = 0; i < channelCounts.length; i++) {
			channelCounts[i] = (CheckBox) findViewById(set_chanCountIDs[i]);
			channelCounts[i].setOnClickListener(channelOnclickListener);
		}

		String channelList[] = new String[6];
		for (int i = 0; i < 6; i++) {

			if (i == 0) {
				channelList[i] = getResources().getText(R.string.zidong)
						.toString();
			} else {
				channelList[i] = "" + (1 << i);
			}
		}

		selectChannel(0);

		record = (EditText) findViewById(R.id.record_name);

		// The watchers are attached before UpdateRecord fills the fields, so loading a record
		// colours duplicates at once.
		server.addTextChangedListener(watcherAddress);
		port.addTextChangedListener(watcherPort);
		record.addTextChangedListener(watcherName);
		uid.addTextChangedListener(watcherUID);

		username.setSingleLine();
		passworld.setSingleLine();
		server.setSingleLine();
		port.setSingleLine();
		record.setSingleLine();
		uid.setSingleLine();

		// 0x81 is TYPE_CLASS_TEXT (0x01) combined with TYPE_TEXT_VARIATION_PASSWORD (0x80), which
		// masks the typed password.
		passworld.setInputType(0x81);
		passworld.addTextChangedListener(passwordTextWatch);

		cancle = (Button) findViewById(R.id.cancle_dele);
		cancle.setVisibility(View.GONE);
		cancle.setOnClickListener(this);

		check = (Button) findViewById(R.id.save_dele);
		// Save runs the checks in a fixed order and stops at the first failure: bad name
		// characters, empty name, leading or trailing dot, server, port, UID, password characters,
		// duplicate name, then duplicate address in host/port mode.
		check.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String record = SydeFenAddActivity.this.record.getText()
						.toString();
				// Forbidden name characters; the spaces between the symbols are characters too, so
				// "cam 1" is rejected as well as "cam/1".
				String digits = "\" \\ / : * ? < > | .";
				String UID = uid.getText().toString();

				for (int i = 0; i < record.length(); i++) {
					if (digits.indexOf(record.charAt(i)) >= 0) {
						Toast.makeText(SydeFenAddActivity.this,
								R.string.jiluerror, Toast.LENGTH_SHORT).show();
						return;
					}

				}
				if (record.length() == 0) {
					Toast.makeText(SydeFenAddActivity.this,
							R.string.IDS_Error_RecordNameNull,
							Toast.LENGTH_SHORT).show();
				} else {
					// 不能是以 . 开头或者 . 结尾
					if (("" + record.toCharArray()[0]).equals(".")
							|| ("" + record.toCharArray()[record.toCharArray().length - 1])
									.equals(".")) {
						Toast.makeText(SydeFenAddActivity.this,
								R.string.jiluerror, Toast.LENGTH_SHORT).show();
						return;
					}

					if (server.getText().toString().length() == 0
							&& DEVICEMODE == NORMODE) {

						Toast.makeText(SydeFenAddActivity.this,
								R.string.servernull, Toast.LENGTH_SHORT).show();
					} else if (port.getText().toString().length() == 0
							&& DEVICEMODE == NORMODE) {
						Toast.makeText(SydeFenAddActivity.this,
								R.string.portnull, Toast.LENGTH_SHORT).show();
					} else if (port.getText().toString().length() > 0
							&& (Double.parseDouble(port.getText().toString()) > 65535
									|| Double.parseDouble(port.getText().toString()) <= 0)
							&& DEVICEMODE == NORMODE) {
						Toast.makeText(SydeFenAddActivity.this,
								R.string.portError, Toast.LENGTH_SHORT).show();
					}
					else if ((UID != null && UID.length() > 0)
							|| DEVICEMODE != UIDMODE) {
						if (DEVICEMODE == UIDMODE && !(UID.trim().toLowerCase().startsWith("hu"))) {
							Toast.makeText(SydeFenAddActivity.this,
									R.string.uid_prex_limit, Toast.LENGTH_LONG)
									.show();
						} else if (hasIllegalChar(passworld.getText().toString())) {
							Toast.makeText(SydeFenAddActivity.this,
									R.string.has_illegal_char_text,
									Toast.LENGTH_SHORT).show();
						} else if (isContainDeviceName()) {
							Toast.makeText(SydeFenAddActivity.this,
									R.string.jilucfu, Toast.LENGTH_SHORT)
									.show();
						} else if (isDeviceContain() && DEVICEMODE == NORMODE) {

							Toast.makeText(SydeFenAddActivity.this,
									R.string.jilucontain, Toast.LENGTH_SHORT)
									.show();

						} else {

							if (!isAdding) // 更新
							{
								// Same name: the UID may not belong to any other record, then the
								// stored record is overwritten.
								if (record.equals(currentRecord)) { // 名字
									if (isContainDeviceUID(record)
											&& DEVICEMODE == UIDMODE) {
										Toast.makeText(SydeFenAddActivity.this,
												R.string.devicesame,
												Toast.LENGTH_SHORT).show();
										return;
									}
									updateDeviceInfo(record);

								} else {
									// Renamed: the UID is checked against records other than the
									// old name, because the device is still stored under
									// currentRecord at this point.
									if (isContainDeviceUID(currentRecord)
											&& DEVICEMODE == UIDMODE) {
										Toast.makeText(SydeFenAddActivity.this,
												R.string.devicesame,
												Toast.LENGTH_SHORT).show();
										return;
									}

									EyeDeviceManager deviceMgr = EyeDeviceManager
											.getInstance();
									assert (deviceMgr.isLoaded());
									EyeDeviceInfo eyedevice = deviceMgr
											.getDeviceInfo(record);
									if (eyedevice == null) {

										// The lock password is stored under the record name in
										// "sharefile_lock", so it is read under the old name and
										// written again under the new one after the move.
										SharedPreferences preferences = getSharedPreferences(
												"sharefile_lock",
												MODE_PRIVATE);
										String pwd = preferences.getString(
												SydeFenAddActivity.this.eyedevice
														.getDeviceName(), null);

										deviceMgr
												.removeDeviceInfo(currentRecord);

										eyedevice = deviceMgr
												.createDeviceInfo(record);
										setValuesToDeviceInfo(eyedevice);

										deviceMgr.saveStore(record);
										deviceMgr.updataDeviceList();
										
										preferences.edit().putString(record, pwd).commit();
									} else {
										Toast.makeText(SydeFenAddActivity.this,
												R.string.jilucfu,
												Toast.LENGTH_SHORT).show();
										return;
									}
								}

								for (int i = 0; i < 4; i++) {
									if (GlobalUtil.recordName[i] != null
											&& GlobalUtil.recordName[i]
													.equals(currentRecord)) {
										GlobalUtil.recordName[i] = record;
									}
								}

								if (!record.equals(currentRecord)) {
									FileManager
											.changeDeviceFileName(currentRecord,
													record);
								}

								Toast.makeText(SydeFenAddActivity.this,
										R.string.IDS_SAVE_RECORD,
										Toast.LENGTH_SHORT).show();
								finish();
							} else {
								Log.i(TAG, "1--------------\u5f00\u59cb\u6dfb\u52a0");
								if (isContainDeviceUID(record)
										&& DEVICEMODE == UIDMODE) {
									Toast.makeText(SydeFenAddActivity.this,
											R.string.devicesame,
											Toast.LENGTH_SHORT).show();
									return;
								}

								// 添加
								EyeDeviceManager deviceMgr = EyeDeviceManager
										.getInstance();
								assert (deviceMgr.isLoaded());
								EyeDeviceInfo eyedevice = deviceMgr
										.getDeviceInfo(record);
								if (eyedevice != null) {
									System.out.println("859++++++++++");
									Toast.makeText(SydeFenAddActivity.this,
											R.string.jilucfu, Toast.LENGTH_SHORT)
											.show();
									return;

								} else {
									Log.e("", "set record list");

									// An empty port field becomes 100, and setPort below replaces
									// the 0 that setValuesToDeviceInfo writes in UID mode, so a
									// new UID device is stored with port 100.
									int myport = 100;

									if (SydeFenAddActivity.this.port.getText()
											.toString().length() == 0)
										myport = 100;
									else
										try {
											myport = Integer.parseInt(SydeFenAddActivity.this.port
													.getText().toString());
										} catch (Exception e) {
										}

									Log.i(TAG, "2--------------\u5f00\u59cb\u521b\u5efa");
									eyedevice = deviceMgr
											.createDeviceInfo(record);
									setValuesToDeviceInfo(eyedevice);
									// Starts connecting early for a UID device so its first view
									// opens faster.
									if (!eyedevice.getUID().equals("")) {
										LTVideoBasic.preConnection(eyedevice
												.getUID());
									}
									eyedevice.setPort(myport);

									deviceMgr.saveStore(record);
									deviceMgr.updataDeviceList();

									// 保存一个最后一个有效的设备配置名字的记录值。
									Log.i(TAG, "3--------------\u5f00\u59cbEditor");
									SharedPreferences.Editor editor = settings
											.edit();
									editor.putString("deviceName", record);
									editor.commit();

									Toast.makeText(SydeFenAddActivity.this,
											R.string.IDS_SAVE_RECORD,
											Toast.LENGTH_SHORT).show();
									// Makes afterAlarmAdding finish the screen once AlarmHandler
									// has reported the push result of this new device.
									isFromAdding = true;
									if (DEVICEMODE == UIDMODE) {

										new Thread() {
											@Override
											public void run() {
												boolean hasResult = false;
												// The loop body runs once: hasResult is set right
												// after the single alarmSetting(2) call, whose
												// result AlarmHandler then reports.
												while (hasResult == false) {
													// alarmSetting blocks until the push answer, which
													// is why this runs on its own thread; message 4 then
													// lets AlarmHandler show the result kept in mResult.
													alarmSetting(2);
													hasResult = true;
												}
												AlarmHandler.sendEmptyMessage(4);
											};

										}.start();

									}

									// 如果是出厂设置，则提示进行修改密码
									if (eyedevice
											.getPassword()
											.equals(getResources().getString(
													R.string.default_pwd))) {
										new AlertDialog.Builder(
												SydeFenAddActivity.this,
												R.style.Theme_Sphinx_Dialog_Alert)
												.setTitle(
														R.string.change_pws_promt_txt)
												.setPositiveButton(
														R.string.IDS_Btn_OK,
														new DialogInterface.OnClickListener() {

															@Override
															public void onClick(
																	DialogInterface dialog,
																	int which) {
																dialog.dismiss();
																mHandler.sendEmptyMessageDelayed(
																		FINISH_ACTIVITY,
																		500);
															}
														}).show();
									}
								}
							}
						}
					} else {
						Toast.makeText(SydeFenAddActivity.this, R.string.uid_null,
								Toast.LENGTH_LONG).show();
					}

				}
			}
		});

		addtypeRg = (RadioGroup) findViewById(R.id.addtype_rg);
		nomergr = (RadioButton) findViewById(R.id.norm_type);
		uidgr = (RadioButton) findViewById(R.id.uid_type);

		nomergr.setOnClickListener(this);
		uidgr.setOnClickListener(this);

		Button btnShowMoreSettiing = (Button) findViewById(R.id.show_more_setting);
		if (isAdding) {
			btnShowMoreSettiing.setVisibility(View.GONE);
		}
		btnShowMoreSettiing.setOnClickListener(this);

		UpdateRecord(currentRecord);

		// Which entry the caller chose, defaulting to host/port mode; the user may only pick the
		// mode for a fresh entry, which starts in UID mode.
		int addMode = getIntent().getExtras().getInt("addMode", NORMODE);// 判断是uid选择还是ip的 选择。

		if (addMode == NORMODE && !gengxin) {
			addtypeRg.setVisibility(View.VISIBLE);
			DEVICEMODE = UIDMODE;
			uidgr.setChecked(true);
		}

		if (DEVICEMODE == UIDMODE) {// uid 模式
			setNormalModeView(View.GONE);

			if (!GlobalUtil.OVSIAlarmConfig) {
				setAlarmViewVisiable(View.GONE);
			}
			// The UID entry opens the QR scanner with request code 1; onActivityResult puts the
			// scanned UID into the field.
			if (addMode == UIDMODE) {
				Intent intent = new Intent(SydeFenAddActivity.this,
						CaptureActivity.class);
				startActivityForResult(intent, 1);
			}

		} else if (DEVICEMODE == NORMODE) { // ip 模式。
			// Push alarms are only offered for UID devices, so host/port mode disables and hides
			// them.
			rgClose.setEnabled(false);
			rgClose.setFocusableInTouchMode(false);
			rgOpen.setEnabled(false);
			rgOpen.setFocusableInTouchMode(false);
			setUidModeView(View.GONE);

			setAlarmViewVisiable(View.GONE);
		}

		mSpnDeviceType = (Spinner) findViewById(R.id.edt_select_devicetype);
		ArrayAdapter<String> spnAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, getResources()
						.getStringArray(R.array.arr_device_types));
		spnAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		mSpnDeviceType.setAdapter(spnAdapter);
		
		// Restores the device type chosen last time for this record.
		if(eyedevice != null)
		{
			int deviceSelectType = eyedevice.getSelectDeviceType();
			Log.d(TAG, "last DeviceType = " + deviceSelectType);
			mSpnDeviceType.setSelection(deviceSelectType);
		}
		
		if (isAdding) {
			mSpnDeviceType.setVisibility(View.VISIBLE);
		} else {
			mSpnDeviceType.setVisibility(View.VISIBLE);
		}
	}

	private boolean isFromAdding = false;

	/**
	 * Runs after the push result of an added device is shown: saves the name as the last device
	 * and closes the screen; it does nothing unless the save button set isFromAdding.
	 */
	private void afterAlarmAdding() {

		if (isFromAdding) {
			String record = this.record.getText().toString();

			SharedPreferences.Editor editor = settings.edit();
			editor.putString("deviceName", record);
			editor.commit();

			EyeDeviceManager deviceMgr = EyeDeviceManager.getInstance();
			assert (deviceMgr.isLoaded());

			Toast.makeText(SydeFenAddActivity.this, R.string.IDS_SAVE_RECORD,
					Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	/**
	 * Copies the form into eyedevice and returns it; null in gives null out with nothing written.
	 */
	private EyeDeviceInfo setValuesToDeviceInfo(EyeDeviceInfo eyedevice) {
		if (eyedevice == null) {
			eyedevice = null;
		} else {
			String user = username.getText().toString();
			String pass = passworld.getText().toString();
			byte chan = (byte) selectCount;

			eyedevice.setUser(user);
			eyedevice.setPassword(pass);
			eyedevice.setChanTotal(chan);
			eyedevice.setVeri(0);
			eyedevice.setLockable(isLockEnable);
			// A new entry always gets stream type 0, and a record whose stored type is still -1
			// keeps -1, so SetDefaultValue goes on deriving it from the device type.
			if (!gengxin) {
				owspType = 0;
			} else if (this.eyedevice != null && this.eyedevice.getOwsp_type() == -1) {
				owspType = -1;
			}
			eyedevice.setOwsp_type(owspType);

			eyedevice.setDeviceInfo(deviceInfo);
			
			int selectDeviceType = mSpnDeviceType.getSelectedItemPosition();
			eyedevice.setSelectDeviceType(selectDeviceType);
			
			Log.d(TAG, "deviceType = " + selectDeviceType);
			
			eyedevice.setShutdownSession(mAuto_close_stream);
			// UID devices store an empty host and port 0, and IP devices store an
			// empty UID, so the other mode's fields are cleared.
			if (DEVICEMODE == UIDMODE) {
				// Each mode clears the other mode's fields: UID devices keep an empty host and
				// port 0, host/port devices an empty UID.
				eyedevice.setUID(uid.getText().toString());
				eyedevice.setHost("");
				eyedevice.setPort(0);
			} else {
				String host = server.getText().toString();
				int portNum = 0;
				try {
					portNum = Integer.parseInt(port.getText().toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
				eyedevice.setHost(host);
				eyedevice.setPort(portNum);
				eyedevice.setUID("");
			}

		}
		return eyedevice;
	}

	private EyeDeviceInfo setValuesToAutoIdDeviceInfo(EyeDeviceInfo eyedevice) {
		if (eyedevice == null) {
			eyedevice = null;
		} else {
			eyedevice.setUser(autoUser);
			eyedevice.setPassword(autoPass);
			eyedevice.setHost(autoIp);
			eyedevice.setPort(getport);
			eyedevice.setChanTotal((byte) 0);
			eyedevice.setVeri(0);
		}
		return eyedevice;
	}

	/**
	 * Looks the record up by name, overwrites it from the form, then saves it and refreshes the
	 * list.
	 */
	private void updateDeviceInfo(String record) {
		EyeDeviceManager deviceMgr = EyeDeviceManager.getInstance();
		assert (deviceMgr.isLoaded());
		EyeDeviceInfo eyedevice = deviceMgr.getDeviceInfo(record);

		setValuesToDeviceInfo(eyedevice);

		deviceMgr.saveStore(record);
		deviceMgr.updataDeviceList();
	}

	private void updateAutoIdDeviceInfo(String record) {
		EyeDeviceManager deviceMgr = EyeDeviceManager.getInstance();
		assert (deviceMgr.isLoaded());
		EyeDeviceInfo eyedevice = deviceMgr.getDeviceInfo(record);

		setValuesToAutoIdDeviceInfo(eyedevice);

		deviceMgr.saveStore(record);
		deviceMgr.updataDeviceList();
	}

	/**
	 * Resolves host first, then connects with a 20 s timeout and sets a 10 s read timeout; returns
	 * 0 with the open socket in autoSocket, or -1 when resolution or connecting fails.
	 */
	public int ConnectServer(String host, int port) {
		int ConnectResult = -1;
		try {

			InetAddress add = InetAddress.getByName(host);
			String addString = add.toString();

			if (addString != null) {

				autoSocket = new Socket(); // 创建一个新的socket用于与服务器链接

				try {
					autoSocket.connect(new InetSocketAddress(host, port),
							20 * 1000); // 设置连接超时为20s

					autoSocket.setKeepAlive(true);
					autoSocket.setSoTimeout(10 * 1000); // 读取超时时间
					ConnectResult = 0;

				} catch (IOException e) {
					e.printStackTrace();
				}

			}

		} catch (UnknownHostException e2) {
			e2.printStackTrace();
		}

		return ConnectResult;

	}

	/**
	 * Combines the version as major * 10 + minor: version 4.9 gives 49, below 50, so while Version
	 * is still newVersion this returns -1 and onReceive asks for the channel again.
	 */
	public int OnVersionInfoResponse(int iReadBeforeIndex) {
		TLV_V_VersionInfoReponse versionResponse = null;
		try {
			versionResponse = TLV_V_VersionInfoReponse
					.deserialize(data_Buf, iReadBeforeIndex);
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		Log.e("versionMajor:", "" + versionResponse.versionMajor);
		Log.e("versionMinor:", "" + versionResponse.versionMinor);

		if (versionResponse.versionMajor * 10 + versionResponse.versionMinor < 50
				&& Version == newVersion) { // 需要重取通道
			return -1;
		}
		return 0;
	}

	Socket autoSocket;

	/**
	 * 重取版本和通道
	 * */
	private void JudChannel(int getChannelMode) {
		// Starts a channel request. Mode 2 belongs to the alarm switch, which shows its own
		// dialog, so only the other modes show the channel dialog here.
		this.getChannelMode = getChannelMode;
		getChannel = true;

		if (getChannelMode != 2) {
			if (progressDialog != null) {
				try {
					progressDialog.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
			progressDialog = ProgressDialog.show(SydeFenAddActivity.this,
					getText(R.string.wait), getText(R.string.get_channel), true);

		}

		new Thread() {
			@Override
			public void run() {

				newSend = false;

			}
		}.start();

		// Ticks once a second from time 0: the 30th tick, about 29 s after the start, sends
		// handler message 4 as the timeout, and the timer stops sooner once getChannel is cleared.
		Timer timer = new Timer();
		getChannelTime = 0;
		timer.schedule(new TimerTask() {
			@Override
			public void run() {

				if (!getChannel) {
					timer.cancel();
				}

				getChannelTime++;
				if (getChannelTime == 30) {
					handler.sendEmptyMessage(4);
					timer.cancel();

				}

			}
		}, 0, 1000);

	}

	private void RestoreValue() {
		UpdateSharePreference();
	}

	/**
	 * Writes the form to the shared preferences: an empty or unreadable port is saved as 100, the
	 * UID is saved as an empty string, and the auto-close setting is keyed by "shutdown_session"
	 * plus the UID text.
	 */
	private void UpdateSharePreference() {

		SharedPreferences.Editor editor = settings.edit();

		editor.putString("userName", username.getText().toString());
		editor.putString("passWord", passworld.getText().toString());
		editor.putString("deviceIP", server.getText().toString());

		int myport = 100;
		String server_port = port.getText().toString();
		if (server_port.length() == 0)
			myport = 100;
		else
			try {
				myport = Integer.parseInt(port.getText().toString());
			} catch (Exception e) {
			}

		editor.putInt("devicePort", myport);

		editor.putInt("chanTotal", selectCount);
		editor.putString("uid", "");

		editor.putInt("lockable", isLockEnable);

		editor.putInt("lockintervaltime", lockDelayTime);
		editor.putInt("owspstreamtype", owspType);

		// 保存状态数据
		editor.putInt("shutdown_session" + uid.getText().toString(),
				mAuto_close_stream);

		editor.commit();
	}

	/**
	 * Hands settings to EyeDeviceManager for this record, then fills the form through
	 * SetDefaultValue.
	 */
	private void UpdateRecord(String current) {
		EyeDeviceManager deviceMgr = EyeDeviceManager.getInstance();
		assert (deviceMgr.isLoaded());
		EyeDeviceInfo eyedevice = deviceMgr.getDeviceInfo(current);

		EyeDeviceManager.setToSettings(settings, current);

		int chanDefault = 0;
		if (eyedevice != null) {
			chanDefault = eyedevice.getChanDefault();
		}

		SetDefaultValue(chanDefault);

	}

	boolean newSend;
	int getChannelMode;
	public byte[] tempBuf;

	/**
	 * Each request packet built with this number increments it, so consecutive requests differ.
	 */
	private int m_sequence = 1; // packet的Sequence控制，每一次发送加1;
	boolean reGetChannel;
	/**
	 * onReceive reads packets from data_Buf between these two indexes; whatever writes received
	 * bytes must advance the write index.
	 */
	private int m_DataBufReadIndex = 0;
	private int m_DataBufWriteIndex = 0;
	private byte data_Buf[] = new byte[1024 * 300];

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Any open progress dialog is dismissed so it does not outlive the activity.
		mHandler.sendEmptyMessage(CLOSE_RUNNING_DIALOG);
		closeSocket();
	}

	/**
	 * Item 0 validates the server and port and then saves through Saveing; item 1 behaves like
	 * Back.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 0: {
			if (server.getText().toString().length() == 0) {
				Toast.makeText(this, R.string.servernull, Toast.LENGTH_SHORT)
						.show();
				return false;
			} else if (port.getText().toString().length() == 0) {
				Toast.makeText(this, R.string.portnull, Toast.LENGTH_SHORT)
						.show();
				return false;
			} else if (port.getText().toString().length() > 0
					&& Integer.parseInt(port.getText().toString()) > 65535) {
				Toast.makeText(this, R.string.portError, Toast.LENGTH_SHORT)
						.show();
				return false;
			} else
				Saveing();
		}
			break;

		case 1:
			Back();
			break;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}

	/**
	 * The back key returns result 1 to callers marked fromLoad, frompad or 3, and simply closes
	 * the screen for others; other keys go to the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (((comefrom == GlobalUtil.fromLoad) || (comefrom == GlobalUtil.frompad))
				&& (keyCode == KeyEvent.KEYCODE_BACK)) {
			Intent intent = new Intent(this, DeviceListActivity.class);
			setResult(1, intent);
			finish();

			return true;
		}
		else if (comefrom == 3) {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				Intent intent = new Intent(this, DeviceListActivity.class);
				setResult(1, intent);
				finish();
				return true;
			}
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (comefrom == GlobalUtil.fromInfo) {
				finish();
				return true;
			}

			finish();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	public boolean change() {

		long ip4 = getIp >> 24;
		long ip3 = (byte) (getIp >> 16 & 0xff);
		long ip2 = (byte) (getIp >> 8 & 0xff);
		long ip1 = (byte) (getIp & 0xff);

		autoIp = String.format("%d.%d.%d.%d", ip1, ip2, ip3, ip4);

		return true;
	}

	/**
	 * 登陆的回应
	 */

	private boolean OnLoginResponse(int iReadSpareIndex) {
		TLV_V_LoginResponse m_vLoginRsp;

		try {

			m_vLoginRsp = TLV_V_LoginResponse.deserialize(data_Buf,
					iReadSpareIndex);
		} catch (IOException e) {
			e.printStackTrace();
			handler.sendEmptyMessage(4);
			return false;
		}

		if (m_vLoginRsp.result == 0x01) // 登陆成功
		{
			Log.e("", "Login success");

		} else // 登陆失败
		{
			Log.e("", "Login Fail");
			mHandler.sendEmptyMessage(CLOSE_RUNNING_DIALOG);
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(SydeFenAddActivity.this, R.string.IDS_LoginErr,
							Toast.LENGTH_LONG).show();
				}
			});
			return false;
		}

		return true;

	}

	private boolean isOtherCmd = false;

	/**
	 * 获取设备信息的 回应
	 * 
	 * @param : iReadSpareIndex
	 */
	public void OnDVSInforRequest(int iReadSpareIndex) {

		TLV_V_DVSInfoRequest dvsinfo = null;

		try {
			dvsinfo = TLV_V_DVSInfoRequest.deserialize(data_Buf,
					iReadSpareIndex);
		} catch (IOException e2) {
			e2.printStackTrace();
			handler.sendEmptyMessage(4);
		}

		companyId = new String(dvsinfo.companyIdentity);
		deviceId = new String(dvsinfo.equipmentIdentity);
		String deviceName = new String(dvsinfo.equipmentName);

		if (companyId != null) {
			System.out.println("companyId" + companyId);
		}
		if (deviceId != null) {
			System.out.println("deviceId" + deviceId);
		}
		if (deviceName != null) {
			System.out.println("deviceName" + deviceName);
		}
		int index = companyId.indexOf(0);
		if (index != -1) {
			companyId = companyId.substring(0, index);
		}

		index = deviceId.indexOf(0);
		if (index != -1) {
			deviceId = deviceId.substring(0, index);
		}

		index = deviceName.indexOf(0);
		if (index != -1) {
			deviceName = deviceName.substring(0, index);
		}

		deviceInfo = companyId + "|" + deviceId + "|" + deviceName;

		int deviceType = dvsinfo.deivceType;
		// A nonzero device type is stored with the stream type it implies, using the same bit 0
		// rule as SetDefaultValue.
		if (eyedevice != null && deviceType != 0) {
			eyedevice.setDeviceInfo(deviceInfo);
			eyedevice.setDeviceType(deviceType);
			if ((deviceType & 1) == 0) {
				eyedevice.setOwsp_type(OWSP_StreamType.OWSP_STREAM_SUB);
			} else if ((deviceType & 1) == 1) {
				eyedevice.setOwsp_type(OWSP_StreamType.OWSP_STREAM_MAIN);
			}
			EyeDeviceManager deviceMgr = EyeDeviceManager.getInstance();
			assert (deviceMgr.isLoaded());
			deviceMgr.saveStore(eyedevice.getDeviceName());

			if (isGetChannelRun) {
				deviceMgr.updataDeviceList();
			}
		}
		// 把通道属性增加
		if (selectCount == 0) {
			selectCount = dvsinfo.channleNumber;
			if (selectCount > 0) {
				handler.sendEmptyMessage(3);
			} else {
				handler.sendEmptyMessage(4);
			}
			Log.e("", "m_iTotalCount:" + selectCount);
		} else {

			if (eyedevice != null) {
				eyedevice.setDeviceInfo(deviceInfo);

				EyeDeviceManager deviceMgr = EyeDeviceManager.getInstance();
				assert (deviceMgr.isLoaded());
				deviceMgr.saveStore(eyedevice.getDeviceName());

				if (isGetChannelRun) {
					deviceMgr.updataDeviceList();
				}

			}
			if (isGetChannelRun) {
				closeSocket();
			}

			// In the alarm mode the device info was only needed for the push switch, so
			// AlarmHandler is started in the direction opposite to the current alarmOpen.
			if (getChannelMode == 2) {
				if (alarmOpen == 0)
					AlarmHandler.sendEmptyMessage(2);
				else
					AlarmHandler.sendEmptyMessage(1);
			}
		}

	}

	/**
	 * 数据读取
	 * 
	 * @return 读取一次后是否接着读取
	 * */
	private boolean onReceive() {
		// 首先读取头信息
		if ((m_DataBufReadIndex != m_DataBufWriteIndex)
				&& ((m_DataBufWriteIndex - m_DataBufReadIndex) >= OWSPACKETSIZE)) {
			try {
				OwspPacketHeader m_head = OwspPacketHeader.deserialize(data_Buf,
						m_DataBufReadIndex);

				if ((m_DataBufWriteIndex - m_DataBufReadIndex) >= (OWSPACKETSIZE
						+ m_head.packet_length - 4))// 读取到一个整包了，已经保存在了data_Buf数组中。
				{
					// 整包读取完毕，开始解包并进行逻辑处理。
					TLV_HEADER header;
					// Walks the TLVs: each one consumes 4 header bytes plus its length. With
					// packet_length 20 there are 16 bytes; one TLV of length 12 uses all 16, the
					// read index moves 16 plus the final 8, i.e. the 24 bytes of the packet.
					int iLeft = m_head.packet_length - 4;
					while (iLeft > TVLHEADERSIZE) {
						try {

							// The TLV header sits 8 bytes past the read index, because the index
							// is moved past each TLV and past the packet header only at the end.
							header = TLV_HEADER.deserialize(data_Buf,
									m_DataBufReadIndex + OWSPACKETSIZE);

						} catch (IOException e) {
							return false;
						}

						switch (header.tlv_type) {

						case 35: // 权限拒绝
							onPermisssionDenyResponse();
							isOtherCmd = false;
							hasChangePwdResult = true;
							break;

						case Command.TLV_T_VERSION_INFO_RSP:
						case Command.TLV_T_VERSION_INFO:
							Log.e("VERSION", "Response");
							// An older device marks the channel for another fetch, and switching
							// Version keeps this from repeating.
							if (OnVersionInfoResponse(m_DataBufReadIndex
									+ OWSPACKETSIZE + TVLHEADERSIZE) == -1) {
								reGetChannel = true;
								Version = oldVersion;

							}
							break;

						case Command.TLV_T_LOGIN_RSP: // 登录返回
							boolean isLogin = OnLoginResponse(m_DataBufReadIndex
									+ OWSPACKETSIZE + TVLHEADERSIZE);
							if (!isLogin) {
								handler.sendEmptyMessage(4);
								// 密码错误提示
								mHandler.sendEmptyMessage(LOGIN_RSP_FAILD);
								hasChangePwdResult = true;
								return false;
							}
							break;

						case Command.TLV_T_DEVICE_INFO:
						case Command.TLV_T_DEVICE_INFO_RSP: // 携带设备信息的回应
							OnDVSInforRequest(m_DataBufReadIndex
									+ OWSPACKETSIZE + TVLHEADERSIZE);
							System.out.println("\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u901a\u951f\u65a4\u62f7");
							// A channel fetch ends the receive loop after the device-info answer
							// unless another command is still waiting (isOtherCmd).
							if (isGetChannelRun && !isOtherCmd) {
								isGetChannelRun = false;
								return false;
							}
							break;

						case Command.TLV_T_RENEW_PASSWORD_REQ:
						case Command.TLV_T_RENEW_PASSWORD_RSP:
							if (GlobalUtil.DEBUG) {
								Log.e(TAG, "TLV_T_RENEW_PASSWORD_RSP");
							}
							onReNewPwdResponse(m_DataBufReadIndex
									+ OWSPACKETSIZE + TVLHEADERSIZE);
							hasChangePwdResult = true;
							break;

						case Command.TLV_T_DEVICE_RESTART_REQ:
						case Command.TLV_T_DEVICE_RESTART_RSP:

							System.out.print("TLV_T_DEVICE_RESTART_RSP");
							mHandler.sendEmptyMessage(RESTART_RSP_SUCC);
							closeSocket();
							return false;

						case Command.TLV_T_DEVICESERVER_GET_REQ:
						case Command.TLV_T_DEVICESERVER_GET_RSP: {
							// The answer is only handled while a request is pending, and the flag
							// is cleared so a repeated answer is ignored.
							if (isGetServerRequest) {
								System.out.print("TLV_T_DEVICESERVER_GET_RSP");
								onDeviceServerResponse(m_DataBufReadIndex
										+ OWSPACKETSIZE + TVLHEADERSIZE);
								isGetServerRequest = false;
								if (GlobalUtil.DEBUG) {
									Log.e(TAG, "TLV_T_DEVICESERVER_GET_RSP");

								}
								return false;
							}
							break;
						}

						case Command.TLV_T_DEVICESERVER_SET_REQ:
						case Command.TLV_T_DEVICESERVER_SET_RSP:
							System.out.print("TLV_T_DEVICESERVER_SET_RSP");
							onDeviceServerSetResponse(m_DataBufReadIndex
									+ OWSPACKETSIZE + TVLHEADERSIZE);
							isDeviceServerSet = false;
							break;

						case Command.TLV_T_NOTRECOGNIZE:
							if (GlobalUtil.DEBUG) {
								Log.e(TAG, "TLV_T_NOTRECOGNIZE");
							}

							OnNoRecognizeResponse(m_DataBufReadIndex
									+ OWSPACKETSIZE + TVLHEADERSIZE);
							isOtherCmd = false;
							hasChangePwdResult = true;
							break;

						case Command.TLV_T_TIMESYNRSP:
							Log.e(TAG, "alarmConfiResponse");
							isOtherCmd = false;
							timeSyncConfiResponse(m_DataBufReadIndex
									+ OWSPACKETSIZE + TVLHEADERSIZE);
							break;
						default:
							break;
						}

						m_DataBufReadIndex += TVLHEADERSIZE + header.tlv_len;
						iLeft = iLeft - TVLHEADERSIZE - header.tlv_len;
					}
					m_DataBufReadIndex += OWSPACKETSIZE;

					return true;

				}

			} catch (IOException e) {

			}
		}
		return false;
	}

	/**
	 * Only dismisses and clears the progress dialog when it is showing; autoSocket is not touched
	 * here.
	 */
	public void closeSocket() {
		if (progressDialog != null && progressDialog.isShowing()) {
			try {
				progressDialog.dismiss();
				progressDialog = null;
			} catch (Exception e) {
			}

		}
	}

	/**
	 * Finds the real host: connects to the entered address, sends an HTTP GET and looks for a
	 * Location header in the reply. Any failure, or a host without a dot, falls back to
	 * normal_method, which uses the entered host and port.
	 */
	public int getIp() {
		nRes = ConnectServer(server.getText().toString(),
				Integer.parseInt(port.getText().toString()));

		if (nRes != 0) {
			return normal_method();
		} else {
			int idex = -1;

			idex = server.getText().toString()
					.indexOf(".");
			if (idex == -1)
				return normal_method();

			String url = "";

			try {
				BufferedWriter wr = new BufferedWriter(
						new OutputStreamWriter(autoSocket.getOutputStream(),
								"UTF8"));
				wr.write("GET / HTTP/1.1\r\n");
				wr.write("Accept: */*\r\nAccept-Language: zh-cn\r\nUser-Agent: Mozilla/4.0\r\n");
				wr.write(String
						.format("Host: %s:%d\r\n\r\n",
								server.getText().toString(),
								Integer.parseInt(port.getText().toString())));
				wr.flush();
				BufferedReader rd = new BufferedReader(new InputStreamReader(
						autoSocket.getInputStream()));
				// Lines are joined without separators and reading stops at the first "Location:"
				// or after more than 1024 characters, so parsing below only sees the start of that
				// header.
				while (true) {
					String line = rd.readLine();
					if ((line == null) || (url.length() > 1024))
						break;
					url += line;
					if (url.indexOf("Location:") != -1)
						break;
				}

				wr.close();
				rd.close();
			} catch (IOException e) {
				return normal_method();
			}

			System.out.println("URL" + url);
			getInfo = url;

			int pos = getInfo.indexOf("Location:");
			if (pos == -1)
				return normal_method();

			getInfo = getInfo.substring(pos);
			if (getInfo.length() <= 0)
				return normal_method();
			pos = getInfo.indexOf("//");
			if (pos == -1)
				return normal_method();

			getInfo = getInfo.substring(pos + 2);
			if (getInfo.length() <= 0)
				return normal_method();

			pos = getInfo.indexOf(":");
			if (pos == -1) {
				getIP = getInfo;
				getPort = Integer.parseInt(port.getText().toString());
			} else {
				getIP = getInfo.substring(0, pos);
				String Port = getInfo.substring(pos + 1);
				if (Port == null) {
					getPort = Integer.parseInt(port.getText().toString());
				} else {
					getPort = Integer.parseInt(Port);
				}
			}

		}

		return 0;
	}

	/**
	 * Resolves the entered host only to check it exists, then uses the entered host and port as
	 * they are; returns -1 when resolution fails.
	 */
	public int normal_method() {
		try {
			InetAddress add = InetAddress.getByName(server.getText()
					.toString());
			String addString = add.toString();
			if (addString != null) {
				getIP = server.getText().toString();
				getPort = Integer.parseInt(port.getText().toString());
			} else {
				return -1;
			}
		} catch (IOException e) {
			e.printStackTrace();
			return -1;
		}

		return 0;
	}

	/**
	 * Saves the auto-detected device under autoRecord: an existing record is overwritten,
	 * otherwise a new one is created, and when called from the info screen under a new name, the
	 * old record, its files and its recordName slots move to the new name.
	 */
	public void onChangeAutoStart() {
		EyeDeviceManager deviceMgr = EyeDeviceManager.getInstance();
		assert (deviceMgr.isLoaded());
		EyeDeviceInfo eyedevice = deviceMgr.getDeviceInfo(autoRecord);
		if (eyedevice != null) {
			updateAutoIdDeviceInfo(autoRecord);
		} else {
			if (comefrom == GlobalUtil.fromInfo && !autoRecord.equals(currentRecord)) {
				for (int i = 0; i < 4; i++) {
					if (GlobalUtil.recordName[i] != null
							&& GlobalUtil.recordName[i].equals(currentRecord)) {
						GlobalUtil.recordName[i] = autoRecord;
					}
				}
				FileManager.changeDeviceFileName(currentRecord, autoRecord);
				deviceMgr.removeDeviceInfo(currentRecord);
			}
			eyedevice = deviceMgr.createDeviceInfo(autoRecord);
			setValuesToAutoIdDeviceInfo(eyedevice);
			deviceMgr.saveStore(autoRecord);
			deviceMgr.updataDeviceList();
		}
		Saveingauto();
	}

	private RadioButton lockdisable;

	private RadioGroup lockeableg;
	/**
	 * Remote settings last read from the device; the old* copies below are a snapshot taken by
	 * initPreVar.
	 */
	int pushswitch = 0;
	int MDswitch = 0;
	int emailSwitch = 0;
	int oldPush;
	int oldMd;
	int oldEm;
	int oldLt;
	/**
	 * Gate for device-server answers in onReceive: set before a request, cleared once the answer
	 * is handled.
	 */
	boolean isGetServerRequest = true;

	boolean isDeviceServerSet = true;

	String newPwd = "";

	private Spinner mSpnDeviceType;
	private EditText mEdtDeivceType;

	/**
	 * 密码输入对话框
	 * 
	 * @param action
	 */
	private void showLockDialog(final int action) {

		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View dialoglayout = inflater
				.inflate(R.layout.dialog_password, null);
		final EditText passWordText = (EditText) dialoglayout
				.findViewById(R.id.editText3);
		final EditText pwdConfirm = (EditText) dialoglayout
				.findViewById(R.id.editText3_confirm);
		if (action == SHOW_CHANGE_PWD_DIALOG || action == SHOW_RE_ENTER_DIALOG) {

			dialoglayout.findViewById(R.id.editText3_confirm).setVisibility(
					View.VISIBLE);

			passWordText.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
					if (hasIllegalChar(s.toString())) {
						Toast.makeText(SydeFenAddActivity.this,
								R.string.has_illegal_char_text,
								Toast.LENGTH_SHORT).show();
						pwdConfirm.setEnabled(false);
					} else {
						pwdConfirm.setEnabled(true);
					}
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {

				}

				@Override
				public void afterTextChanged(Editable s) {

				}
			});

		} else {

			dialoglayout.findViewById(R.id.editText3_confirm).setVisibility(
					View.GONE);
		}

		pwdConfirm.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				String bfPwd = passWordText.getText().toString();
				String cfmPwd = pwdConfirm.getText().toString();
				if (sameAsPwd(bfPwd, cfmPwd)) {
					pwdConfirm.setTextColor(Color.BLACK);
					passWordText.setTextColor(Color.BLACK);
				} else {
					pwdConfirm.setTextColor(Color.RED);
					passWordText.setTextColor(Color.RED);
				}
			}
		});

		InputFilter[] pwdFilterArray = new InputFilter[1];
		pwdFilterArray[0] = new InputFilter.LengthFilter(15);
		pwdConfirm.setFilters(pwdFilterArray);
		passWordText.setFilters(pwdFilterArray);

		passWordText.setSingleLine(true);
		passWordText.setTransformationMethod(PasswordTransformationMethod
				.getInstance());
		int resId = R.string.edit_pwd_hint;
		if (action == SHOW_CHANGE_PWD_DIALOG) {
			resId = R.string.edit_new_pwd_hint;
		} else if (action == SHOW_RE_ENTER_DIALOG) {
			resId = R.string.err_password_hint;
		} else if (action == SHOW_DEVICE_SETTING_PWD_DIALOG) {
			resId = R.string.str_enter_setting_pwd;
		} else if (action == SHOW_CONFIRM_UNLKPWD_DIALOG) {
			resId = R.string.label_enter_unlk_pwd;
		}

		new AlertDialog.Builder(this, R.style.Theme_Sphinx_Dialog_Alert)
				.setView(dialoglayout)
				.setTitle(resId)
				.setPositiveButton(R.string.IDS_Sure,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {

								switch (action) {
								// A wrong lock password reopens the dialog in re-enter mode; a
								// correct one unlocks the form.
								case SHOW_ENTER_PWD_DIALOG: {
									String passWord = passWordText.getText()
											.toString();
									boolean isRightPwd = verifyDeviceLockPwd(passWord);
									if (!isRightPwd) {
										showLockDialog(SHOW_RE_ENTER_DIALOG);
										return;
									}
									mHandler.sendEmptyMessage(UNLOCK_EDITABLE_VIEW);
									
								}
									break;
								case SHOW_CHANGE_PWD_DIALOG: {
									String pwd1 = passWordText.getText()
											.toString();
									String pwd2 = pwdConfirm.getText()
											.toString();
									if (hasIllegalChar(pwd1)) {
										Toast.makeText(SydeFenAddActivity.this,
												R.string.has_illegal_char_text,
												Toast.LENGTH_SHORT).show();
										showLockDialog(SHOW_CHANGE_PWD_DIALOG);
										return;
									}
									// Both entries must be equal and contain only letters and
									// digits before the change is passed to mHandler with the new
									// password in msg.obj.
									if (sameAsPwd(pwd1, pwd2)) {
										Message message2 = mHandler
												.obtainMessage();
										message2.what = RUN_CHANGE_PWD;
										message2.obj = pwd1;
										mHandler.sendMessage(message2);
									} else {
										Toast.makeText(SydeFenAddActivity.this,
												R.string.password_match_error,
												Toast.LENGTH_SHORT).show();
										showLockDialog(SHOW_CHANGE_PWD_DIALOG);
									}
								}
									break;

								case SHOW_CONFIRM_UNLKPWD_DIALOG: {
									String passWord = passWordText.getText()
											.toString().trim();
									if (hasIllegalChar(passWord)) {
										Toast.makeText(SydeFenAddActivity.this,
												R.string.has_illegal_char_text,
												Toast.LENGTH_SHORT).show();
										showLockDialog(action);
										return;
									}
									if (passWord.length() > 16) {
										Toast.makeText(SydeFenAddActivity.this,
												R.string.pwd_length_err,
												Toast.LENGTH_SHORT).show();
										showLockDialog(action);
										return;
									}
									// An accepted unlock password is stored under the device name
									// in "sharefile_lock", then the lock is turned off and saved;
									// an empty entry asks again.
									if (!passWord.equals("")) {
										String deviceName = eyedevice
												.getDeviceName();
										SharedPreferences pres = getSharedPreferences(
												"sharefile_lock",
												MODE_PRIVATE);
										pres.edit()
												.putString(deviceName,
														passWord).commit();
										isLockEnable = 0;
										lockeableg
												.check(R.id.lockdisable);
										updateDeviceInfo(eyedevice
												.getDeviceName());
									} else {
										ToastUtils
												.showToastLong(
														SydeFenAddActivity.this,
														R.string.str_pwd_null);
										showLockDialog(SHOW_CONFIRM_UNLKPWD_DIALOG);
									}
								}
									break;
								case SHOW_DEVICE_SETTING_PWD_DIALOG: {
									// The entered password is kept for doDeviceSettingRequest,
									// which sends it to the device.
									mDeviceRemotePwd = passWordText.getText()
											.toString();
									doDeviceSettingRequest();
								}
									break;

								}
							}

						})
				.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {

								// Cancelling the unlock dialog puts the lock radio back on,
								// because the lock stays on until a password is confirmed.
								if (action == SHOW_CONFIRM_UNLKPWD_DIALOG) {
									((RadioButton) findViewById(R.id.lockenable))
											.setChecked(true);
								}
								dialog.dismiss();

							}
						}).setCancelable(true).create().show();

	}

	/**
	 * True when any character is not an ASCII letter or digit: "abc_1" and "ab c" give true,
	 * "Abc1" gives false. Lowercasing first does not change the result.
	 */
	private boolean hasIllegalChar(String s) {
		String p = "[^A-Za-z0-9]";
		Pattern pattern = Pattern.compile(p);
		Matcher matcher = pattern.matcher(s.toString().toLowerCase());
		return matcher.find();
	}

	/**
	 * Does nothing while a dialog already exists, so an earlier dialog keeps its title.
	 */
	private void showRunningDialog(int resId) {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
			progressDialog.setTitle(resId);
			progressDialog.setCancelable(false);
			progressDialog.show();
		}
	}

	/**
	 * Only the edit path calls this, before UpdateRecord, which is the order SetDefaultValue needs
	 * because it uses osm, oss and lockeableg.
	 */
	private void addSwitchView() {
		findViewById(R.id.picturegroup).setVisibility(View.VISIBLE);
		findViewById(R.id.loakpasswordgroup).setVisibility(View.VISIBLE);
		osg = (RadioGroup) findViewById(R.id.osg);
		osm = (RadioButton) findViewById(R.id.osm);
		oss = (RadioButton) findViewById(R.id.oss);

		lockeableg = (RadioGroup) findViewById(R.id.lockg);
		lockdisable = (RadioButton) findViewById(R.id.lockdisable);

		osg.setOnCheckedChangeListener(checkedChangeListener);

		lockeableg.setOnCheckedChangeListener(checkedChangeListener);
		// Besides the checked-change listener, a direct click on "disable lock" re-checks the lock
		// and asks for the unlock password first.
		lockdisable.setOnClickListener(this);

		((RadioGroup) findViewById(R.id.osg_close_stream))
				.setOnCheckedChangeListener(checkedChangeListener);

	}

	/**
	 * 开启另外一个线程，等待获取设备推送设置
	 */
	private void runGetDeviceServerReqThread() {
		isGetServerRequest = true;
		Thread thread = new Thread() {
			@Override
			public void run() {
				if (isGetServerRequest) {
					makeDeviceServerRequest();
				}
			}

		};
		thread.start();
		try {
			thread.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 负责发送设备设置请求包
	 */

	private void makeDeviceServerRequest() {
		isGetServerRequest = true;
		isOtherCmd = true;
		sendDeviceServerReqPacket();
	}

	/**
	 * 生成手机服务器设置请求包
	 */

	private void sendDeviceServerReqPacket() {

		// The packet uses the current sequence number, which is then incremented for the next
		// request.
		EyeProtocolPacker.createDeviceServerGetRequestPacket(m_sequence);
		m_sequence++;

		if (GlobalUtil.DEBUG) {
			Log.e(TAG, "sendDeviceServerReqPacket");
		}
	}

	/**
	 * 查询取得响应的设备服务器返回包
	 * 
	 * @param iReadBeforeIndex
	 */

	private void onDeviceServerResponse(int iReadBeforeIndex) {
		TLV_V_DeviceServerGetResponse m_vDeviceServerGetResponse = null;
		try {
			m_vDeviceServerGetResponse = TLV_V_DeviceServerGetResponse
					.deserizlize(data_Buf, iReadBeforeIndex);
		} catch (IOException e) {
			e.printStackTrace();
			mHandler.sendEmptyMessage(CLOSE_RUNNING_DIALOG);
		}
		mHandler.sendEmptyMessage(CLOSE_RUNNING_DIALOG);
		if (m_vDeviceServerGetResponse.result == Command._RESPONSECODE_PERMISSION_DENIED) {
			mHandler.sendEmptyMessage(PERMISSON_DENY);
		} else {
			mHandler.sendEmptyMessage(SUPPORT_FUCTION_RESULT);
		}
		pushswitch = m_vDeviceServerGetResponse.push;
		MDswitch = m_vDeviceServerGetResponse.md;
		emailSwitch = m_vDeviceServerGetResponse.email;
		lockDelayTime = m_vDeviceServerGetResponse.delaytime;
		initPreVar();
	}

	/** 初始化几个变量 */
	private void initPreVar() {
		oldPush = pushswitch;
		oldMd = MDswitch;
		oldEm = emailSwitch;
		oldLt = lockDelayTime;
	}

	/**
	 * 查询返回成功的设备返回包
	 * 
	 * @param iReadBeforeIndex
	 */
	private void onDeviceServerSetResponse(int iReadBeforeIndex) {

		try {
			TLV_V_DeviceServerSetResponse
					.deserizlize(data_Buf, iReadBeforeIndex);

			Toast.makeText(this,
					getResources().getString(R.string.setdeviceserver_succ),
					Toast.LENGTH_SHORT).show();

		} catch (IOException e) {
			e.printStackTrace();
			closeSocket();
		}
		mHandler.sendEmptyMessage(CLOSE_RUNNING_DIALOG);
		closeSocket();
	}

	/**
	 * 修改密码
	 * 
	 * @param iReadBeforeIndex
	 */
	private void onReNewPwdResponse(int iReadBeforeIndex) {

		TLV_V_RenewUserPwdResponse renewPwdResponse;
		try {
			renewPwdResponse = TLV_V_RenewUserPwdResponse.deserialize(
					data_Buf, iReadBeforeIndex);
			if (GlobalUtil.DEBUG) {
				Log.e(TAG, "change pwd response result = "
						+ renewPwdResponse.result);
				Log.e(TAG, "change pwd response reserve = "
						+ renewPwdResponse.result);
			}
			if (renewPwdResponse.result == Command._RESPONSECODE_SUCC) {
				if (GlobalUtil.DEBUG) {
					Log.e(TAG, "change pwd response result = "
							+ "_RESPONSECODE_SUCC "
							+ renewPwdResponse.result);
				}
				// 修改密码成功
				mHandler.sendEmptyMessage(CHANGE_PWD_SUCC);
			} else if (renewPwdResponse.result == Command._RESPONSECODE_USER_PWD_ERROR) {
				// 修改密码错误
				if (GlobalUtil.DEBUG) {
					Log.e(TAG, "change pwd response reserve = "
							+ "_RESPONSECODE_USER_PWD_ERROR "
							+ renewPwdResponse.result);
				}
				mHandler.sendEmptyMessage(CHANGE_PWD_ERR);
			}
		} catch (IOException e) {
			e.printStackTrace();
			closeSocket();
		}

	}

	/**
	 * 验证锁定密码
	 * 
	 * @param pwd
	 * @return
	 */
	private boolean verifyDeviceLockPwd(String pwd) {
		String devicePwd = eyedevice.getPassword();
		SharedPreferences preferences = getSharedPreferences("sharefile_lock",
				MODE_PRIVATE);
		String lockPwd = preferences.getString(eyedevice.getDeviceName(), null);
		if (lockPwd == null) {
			lockPwd = devicePwd;
		}
		if (pwd == null || pwd.equals("")) {
			if (lockPwd == null || lockPwd.equals("")) {
				return true;
			}
			return false;
		} else {
			if (lockPwd.equals(pwd)) {
				return true;
			}
			return false;
		}

	}

	/**
	 * Two null entries do not count as equal.
	 */
	private boolean sameAsPwd(String bfPwd, String newPwd) {
		if (bfPwd == null || newPwd == null || !bfPwd.equals(newPwd))
			return false;

		return true;
	}

	/**
	 * Does nothing when already on. UID devices and host/port devices with known deviceInfo switch
	 * directly through AlarmHandler; otherwise JudChannel(2) runs first, and its device-info
	 * answer starts the switch in OnDVSInforRequest.
	 */
	private void doAlarmOpen() {
		if (alarmOpen != 1) {
			if (DEVICEMODE == UIDMODE) {
				AlarmHandler.sendEmptyMessage(2);
			} else if (deviceInfo != null && !deviceInfo.equals("")) {
				AlarmHandler.sendEmptyMessage(2);
			} else {
				if (progressDialog == null) {
					progressDialog = new ProgressDialog(this);
					progressDialog.setTitle(R.string.alarmopening);
					progressDialog.setCancelable(false);
				}
				progressDialog.show();
				JudChannel(2);
			}
		}
	}

	/**
	 * Mirror of doAlarmOpen for turning the push alarm off.
	 */
	private void doAlarmClose() {
		if (alarmOpen != 0) {
			if (DEVICEMODE == UIDMODE) {
				AlarmHandler.sendEmptyMessage(1);
			} else if (deviceInfo != null && !deviceInfo.equals("")) {
				AlarmHandler.sendEmptyMessage(1);
			} else {
				if (progressDialog == null) {
					progressDialog = new ProgressDialog(this);
					progressDialog.setTitle(R.string.alarmclosing);
					progressDialog.setCancelable(false);
				}
				progressDialog.show();
				JudChannel(2);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		Log.i("SydeFenAddActivity", "requestCode:" + requestCode
				+ ",resultCode:" + resultCode);

		if (resultCode != RESULT_CANCELED) {
			String record = this.record.getText().toString();

			EyeDeviceManager deviceMgr = EyeDeviceManager.getInstance();
			assert (deviceMgr.isLoaded());
			EyeDeviceInfo eyedevice = new EyeDeviceInfo(record);
			setValuesToDeviceInfo(eyedevice);
		}

		// Any cancelled child screen, the QR scanner or the remote setting screen, also closes
		// this screen.
		if (resultCode == RESULT_CANCELED) {
			Log.e("SydeFenAddActivity", "onActivityResult resultCode 0");
			finish();
		} else if (resultCode == RESULT_FIRST_USER) {
			String UID = data.getStringExtra("UID");

			if (UID != null && UID.length() >= 0) {
				uid.setText(UID);
			}
		} else if (resultCode == 2) {
			boolean changePwdResult = data.getBooleanExtra("changeResult",
					false);

			if (changePwdResult) {
				newPwd = data.getStringExtra("newpwd");

				if (newPwd != null && !newPwd.equals("")) {
					mHandler.sendEmptyMessage(CHANGE_PWD_SUCC);
				}
			}

		}

	}

	/**
	 * 处理 no recognize 数据包
	 * 
	 * @param iReadBeforeIndex
	 */
	private void OnNoRecognizeResponse(int iReadBeforeIndex) {
		try {
			_TLV_V_NOTRECOGNIZE.deserialize(data_Buf,
					iReadBeforeIndex);
			handler.sendEmptyMessage(CLOSE_RUNNING_DIALOG);
			mHandler.sendEmptyMessage(NO_RECOGNIZE_TLV);
		} catch (IOException e1) {
			e1.printStackTrace();
			mHandler.sendEmptyMessage(CLOSE_RUNNING_DIALOG);
		}

	}

	/**
	 * Permission denial 权限拒绝
	 */
	private void onPermisssionDenyResponse() {
		handler.sendEmptyMessage(CLOSE_RUNNING_DIALOG);
		mHandler.sendEmptyMessage(PERMISSON_DENY);
	}

	private String mDeviceRemotePwd = null;

	/**
	 * 进行设备设置请求
	 */
	private void doDeviceSettingRequest() {
		// The old dialog is closed first so showRunningDialog creates a new one with this
		// request's title.
		closeRunningDialog();
		showRunningDialog(R.string.device_server_request);
		TLV_V_DeviceServerGetRequest request = new TLV_V_DeviceServerGetRequest();
		byte[] data = null;
		try {
			data = request.serialize();
		} catch (IOException e) {
			e.printStackTrace();
		}
		DeviceInfo device = new DeviceInfo();
		device.did = "";
		device.devChannel = 0;
		device.devPassword = mDeviceRemotePwd;
		device.devAccount = eyedevice.getUser();
		device.devGid = eyedevice.getUID();
		// Sends the device-server GET request with the stored account, the UID and the password
		// just entered.
		ProtocolRequest.getInstanse().ProtocolSendData(
				Command.TLV_T_DEVICESERVER_GET_REQ, device, data,
				new IProtocolResponse() {

					@Override
					public void onFailed(int errCode) {
						mHandler.sendEmptyMessage(CLOSE_RUNNING_DIALOG);
						// Error codes map to messages: 4 timeout, -10 login error, 2 wrong
						// password, anything else a connection failure. showToast posts to the
						// main thread.
						if (errCode == 4) {
							showToast(R.string.IDS_Time_Out);
						} else if (errCode == -10) {
							showToast(R.string.IDS_LoginErr);
						} else if (errCode == 2) {
							showToast(R.string.err_password_hint);
						} else {
							showToast(R.string.device_connect_fail);
						}
					}

					@Override
					public void onSuccessed(int type, Object data) {
						mHandler.sendEmptyMessage(CLOSE_RUNNING_DIALOG);
						// Only a device-server GET answer is handled; it is processed like
						// onDeviceServerResponse and opens the remote setting screen.
						if (type == Command.TLV_T_DEVICESERVER_GET_RSP) {
							byte[] recvData = (byte[]) data;
							TLV_V_DeviceServerGetResponse m_vDeviceServerGetResponse = null;
							try {
								m_vDeviceServerGetResponse = TLV_V_DeviceServerGetResponse
										.deserizlize(recvData, 0);
							} catch (IOException e) {
								e.printStackTrace();
								mHandler.sendEmptyMessage(CLOSE_RUNNING_DIALOG);
							}
							mHandler.sendEmptyMessage(CLOSE_RUNNING_DIALOG);
							if (m_vDeviceServerGetResponse.result == Command._RESPONSECODE_PERMISSION_DENIED) {
								mHandler.sendEmptyMessage(PERMISSON_DENY);
							} else {
								mHandler.sendEmptyMessage(SUPPORT_FUCTION_RESULT);
							}
							pushswitch = m_vDeviceServerGetResponse.push;
							MDswitch = m_vDeviceServerGetResponse.md;
							emailSwitch = m_vDeviceServerGetResponse.email;
							lockDelayTime = m_vDeviceServerGetResponse.delaytime;
							initPreVar();
							mHandler.sendEmptyMessage(CLOSE_RUNNING_DIALOG);
						}
					}
				});
	}

	private boolean hasChangePwdResult = false;

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case FRESH_LOCKENABLE_VIEW:
				((RadioButton) findViewById(R.id.lockenable)).setChecked(true);
				break;
			case LOGIN_RSP_FAILD:
				Toast.makeText(
						SydeFenAddActivity.this,
						getResources().getString(R.string.IDS_LoginInfo),
						Toast.LENGTH_SHORT).show();
				break;
			case RESTART_RSP_SUCC:
				Toast.makeText(SydeFenAddActivity.this,
						getResources().getString(R.string.reboot_prompt),
						Toast.LENGTH_SHORT).show();
				break;
			case UNLOCK_EDITABLE_VIEW:
				// Unlocking also offers the delete button, except while the push alarm is on.
				setEditable(true);
				if (!isDeviceAlarmOpen()) {
					addDelectButton();
				}
				break;
			case SHOW_MORE_SETTING_VIEW:
				((Button) findViewById(R.id.show_more_setting))
						.setClickable(true);
				break;
			case SUPPORT_FUCTION_RESULT:
				closeRunningDialog();
				// Opens the remote setting screen with the values just read from the device; its
				// result (request code 2) arrives in onActivityResult.
				Intent intent = new Intent(SydeFenAddActivity.this,
						DeviceRemoteSettingActivity.class);
				intent.putExtra("current", currentRecord);
				intent.putExtra("pushswitch", pushswitch);
				intent.putExtra("lockdelay", lockDelayTime);
				intent.putExtra("mdswitch", MDswitch);
				intent.putExtra("emailswitch", emailSwitch);

				startActivityForResult(intent, 2);
				break;
			case CLOSE_RUNNING_DIALOG:
				closeRunningDialog();
				break;
			case RUN_CHANGE_PWD:
				showRunningDialog(R.string.running_change_pwd);

				hasChangePwdResult = false;
				new Thread() {

					@Override
					public void run() {
						if (!hasChangePwdResult) {
							if (GlobalUtil.DEBUG) {
								Log.e(TAG, "new pwd received");
							}

						}
					}
				}.start();
				break;
			case CANT_NOT_EDIT_ALARM:
				String title = SydeFenAddActivity.this.getResources()
						.getString(R.string.alarm_modiffail);
				new AlertDialog.Builder(SydeFenAddActivity.this)
						.setTitle(
								SydeFenAddActivity.this.getResources()
										.getString(R.string.tishi))
						.setItems(new String[] { title }, null)
						.setNegativeButton(
								SydeFenAddActivity.this.getResources().getString(
										R.string.IDS_Btn_OK), null).show();
				break;
			case CHANGE_PWD_ERR:

				new AlertDialog.Builder(SydeFenAddActivity.this,
						R.style.Theme_Sphinx_Dialog_Alert)
						.setTitle(R.string.change_pwd_err)
						.setPositiveButton(R.string.IDS_Btn_OK,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {

									}
								}).show();
				break;
			case CHANGE_PWD_SUCC:
				// The new password goes into the form before updateDeviceInfo copies all form
				// fields into the stored record.
				eyedevice.setPassword(newPwd);
				passworld.setText(newPwd);
				UpdateRecord(currentRecord);
				updateDeviceInfo(eyedevice.getDeviceName());
				break;
			case RUN_DEVICE_GET:// 获得 设备信息 开始
				isGetServerRequest = true;
				runGetDeviceServerReqThread();
				break;
			case NO_RECOGNIZE_TLV:

				closeRunningDialog();
				closeRunningDialog();
				new AlertDialog.Builder(SydeFenAddActivity.this,
						R.style.Theme_Sphinx_Dialog_Alert)
						.setTitle(R.string.device_not_support)
						.setPositiveButton(R.string.IDS_Btn_OK,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {

									}
								}).show();

				break;
			case PERMISSON_DENY:
				closeRunningDialog();
				new AlertDialog.Builder(SydeFenAddActivity.this,
						R.style.Theme_Sphinx_Dialog_Alert)
						.setTitle(R.string.permission_deny)
						.setPositiveButton(R.string.IDS_Btn_OK,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {

									}
								}).show();
				break;
			case PERMISSION_DENY_2:
				((Button) findViewById(R.id.show_more_setting))
						.setText(R.string.device_setting_deny);
				((Button) findViewById(R.id.show_more_setting))
						.setClickable(false);
				break;
			// msg.obj must hold the Integer string resource id of the dialog title.
			case SHOW_RUNNING_DIALOG: {
				int resId = (Integer) msg.obj;
				showRunningDialog(resId);
			}
				break;
			case FINISH_ACTIVITY: {
				finish();
			}
				break;
			default:
				break;

			}
		}
	};

	/**
	 * Posts the toast to the main thread, so it can be called from protocol callbacks.
	 */
	private void showToast(final int resId) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(SydeFenAddActivity.this, resId, Toast.LENGTH_SHORT)
						.show();
			}
		});
	}

	/**
	 * Dismisses and clears the dialog and then calls closeSocket, which only acts on a dialog that
	 * is still showing.
	 */
	private void closeRunningDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			try {
				progressDialog.dismiss();
				progressDialog = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		closeSocket();
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.cancle_dele:
			Back();
			break;
		case R.id.norm_type:
			setDeviceMode(NORMODE);
			break;

		case R.id.uid_type:
			setDeviceMode(UIDMODE);
			break;

		// The lock stays checked until the unlock dialog confirms a password.
		case R.id.lockdisable:
			((RadioButton) findViewById(R.id.lockenable)).setChecked(true);
			showLockDialog(SHOW_CONFIRM_UNLKPWD_DIALOG);
			break;

		case R.id.show_more_setting:
			showLockDialog(SHOW_DEVICE_SETTING_PWD_DIALOG);
			break;
		}

	}

	/**
	 * Switches the visible rows; the stored record only changes mode on the next save.
	 */
	private void setDeviceMode(int mode) {
		DEVICEMODE = mode;

		if (mode == UIDMODE) {
			setNormalModeView(View.GONE);
			setUidModeView(View.VISIBLE);

		} else if (mode == NORMODE) {
			setNormalModeView(View.VISIBLE);
			setUidModeView(View.GONE);

		}
	}

	/**
	 * uid模式下显示uid信息。
	 * 
	 * @param isVisible
	 *            是否显示。
	 */
	private void setUidModeView(int isVisible) {
		findViewById(R.id.uid_layout).setVisibility(isVisible);

	}

	/**
	 * ip模式下显示ip/端口信息
	 * 
	 * @param isVisible
	 *            是否显示。
	 */
	private void setNormalModeView(int isVisible) {
		findViewById(R.id.ip_layout).setVisibility(isVisible);
		findViewById(R.id.port_layout).setVisibility(isVisible);

	}

	/**
	 * 隐藏报警布局。
	 * 
	 * @param isVisible
	 *            未使用，布局总是被隐藏。
	 */
	private void setAlarmViewVisiable(int isVisible) {

		findViewById(R.id.alarmgoup).setVisibility(View.GONE);
	}

	/**
	 * True when currentRecord is among the playing device names from the "isRuns" extra; without
	 * that extra it is false.
	 */
	private boolean isDeviceRuning() {
		boolean isPlaying = false;
		System.out.println("**runsDeviceName**" + runsDeviceName);

		if (runsDeviceName != null) {
			for (int i = 0; i < runsDeviceName.length; i++) {
				System.out.println("**runsDeviceName**" + runsDeviceName[i]);
				System.out.println("**currentRecord**" + currentRecord);
				if (runsDeviceName[i] != null
						&& runsDeviceName[i].equals(currentRecord)) {

					return true;
				}
			}
		}

		return isPlaying;
	}

	/**
	 * The alarm counts as on only for UID devices and only when the alarm configuration is enabled
	 * globally.
	 */
	private boolean isDeviceAlarmOpen() {
		return alarmOpen == 1 && GlobalUtil.OVSIAlarmConfig
				&& DEVICEMODE == UIDMODE;
	}

	/**
	 * 是否关闭报警和停止播放。
	 * 
	 * @return true 表示自动关闭
	 */

	private boolean autoCloseAlarmAndPlay() {
		return false;
	}

	/*************************************************************************************
	 *
	 * OWSP时间同步控制
	 *
	 ************************************************************************************/
	 private void configTimeSync() {

         //获取时区（分钟）
         Calendar cal = Calendar.getInstance(Locale.getDefault());
         // ZONE_OFFSET is in milliseconds and excludes daylight saving: UTC+8 gives 28800000 ms,
         // so zone is 480 minutes.
         int zoneOffset = cal.get(Calendar.ZONE_OFFSET);
         int zone = zoneOffset / (60 * 1000);
         
         // The millisecond part of the current time, 0 to 999, fills the microsecond field of the
         // request.
         int mUSec = (int) (System.currentTimeMillis() % 1000);
		 int mYear = cal.get(Calendar.YEAR);
		 // 获取系统当前的月份,注意月份是从0开始的
		 int mMonth = cal.get(Calendar.MONTH);
		 // 获取系统当前的日期
		 int mDay  = cal.get(Calendar.DAY_OF_MONTH);
		 // 获取系统的小时     
		 int mHour = cal.get(Calendar.HOUR_OF_DAY);
		 // 获取系统的分钟
		 int mMin = cal.get(Calendar.MINUTE);
         // 获取系统的秒钟
		 int mSec = cal.get(Calendar.SECOND);
         // 获取系统的MilliSecond      
		 int mMSec = cal.get(Calendar.MILLISECOND);
         
		 OWSP_DateTime dateTime = new OWSP_DateTime();
         dateTime.m_year = mYear;
         // Calendar months start at 0, so January is sent as 1.
         dateTime.m_month = (mMonth + 1);
         dateTime.m_day = mDay;
         dateTime.m_hour = mHour;
         dateTime.m_minute = mMin;
         dateTime.m_second = mSec;
         dateTime.m_microsecond = mUSec;
         
         if(GlobalUtil.DEBUG){
              Log.e(TAG, "zone = " + zone);
              Log.e(TAG, "mYear = " + mYear);
              Log.e(TAG, "mMonth = " + dateTime.m_month);
              Log.e(TAG, "mDay  = " + mDay);
              Log.e(TAG, "mHour  = " + mHour);
              Log.e(TAG, "mMin  = " + mMin);
              Log.e(TAG, "mSec  = " + mSec);
              Log.e(TAG, "mUSec  = " + mUSec);
         }
		 sendConfigTimeAync(zone,dateTime);
	 }
 
	/**
	 * Builds the time-sync request with the current sequence number, then increments it.
	 */
	private void sendConfigTimeAync(int zone,OWSP_DateTime dateTime) {
	     EyeProtocolPacker.createTimeSyncRequestPack(zone, dateTime, m_sequence);
	     if(GlobalUtil.DEBUG){
	    	  	Log.e(TAG, "timeSync send ");
	      }
	     m_sequence++;
	 }
	 
	/**
	 * Result 1 means the device accepted the time; the toast is posted to the main thread because
	 * this runs while parsing packets.
	 */
	private void timeSyncConfiResponse(int iReadBeforeIndex) {
		TLV_T_TIMESYNRSP qRes;
		try {
			qRes = TLV_T_TIMESYNRSP.deserialize(data_Buf, iReadBeforeIndex);
			Log.i(TAG, "onTimeSync " + qRes.result);
			if(qRes.result == 1){
				 runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(SydeFenAddActivity.this, " TimeSync Success!", 
								Toast.LENGTH_LONG).show();
					}
				});
			}else{
				 runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(SydeFenAddActivity.this, " TimeSync Fail!",
							Toast.LENGTH_LONG).show();
						}
					});
			}
			closeSocket();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

}
