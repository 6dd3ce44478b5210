/*
 * Lets the user choose a channel, a record type and a start and end time for one stored device,
 * then searches that device for recordings and lists the file names found. Tapping a listed file
 * opens RecordPlayActivity. Pressing search checks the time range, shows a progress dialog, posts
 * CONNECT to MyHandler and schedules a TIME_OUT. connectTo opens a GlnkChannel, and its listener
 * posts SEARCH once authorized. Each file the device reports is appended to recordVector and
 * arrayList, and the final response switches the screen to the list. Picker results pass through
 * ChoiceHandler, which updates the labels on the search screen.
 */
package com.pritevo.mobileeyedoor.plus;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.AppApplication;
import com.pritevo.BaseActivity;
import com.pritevo.mobileeyedoor.humovi.R;
import com.dorberio.adapter.OWSP_DateTime;
import com.dorberio.adapter.RecordFile;
import com.jaldezo.base.video.utils.Encrypt;

import common.device.EyeDeviceInfo;
import common.device.EyeDeviceManager;
import common.util.Log;

import glnk.client.DataSourceListener2;
import glnk.client.GlnkChannel;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Vector;

public class RecordSearchPageActivity extends BaseActivity {
	ListView recordListView = null;
	ArrayList<String> arrayList = new ArrayList<String>();
	private TextView StartTime = null;
	private TextView EndTime = null;
	private TextView channelMask2 = null;
	private static final int SHOW_DATAPICK = 0;
	private static final int SHOW_DATAPICK2 = 2;
	private static final int DATE_DIALOG_ID = 1;
	private static final int DATE_DIALOG_ID2 = 3;
	private static final int CONNECT = 2;
	private static final int CLOSE = 3;
	private static final int SEARCH = 7;
	private static final int TIME_OUT = 8;
	/**
	 * CHANNEL_ID and TYPE_ID are handled only by ChoiceHandler, so they can share values with
	 * MyHandler's codes.
	 */
	private static final int CHANNEL_ID = 4;
	private static final int TYPE_ID = 5;
	private String[] typeStrings;
	private String[] channels;
	private int typeId = 0;
	private int typeMask = 0xFF;
	/**
	 * onKeyDown reads VIEWMODE to decide where Back leads; initSearchView sets SEARCHVIEW and
	 * setListView sets LISTVIEW.
	 */
	private int VIEWMODE = 0;
	private int SEARCHVIEW = 1;
	private int LISTVIEW = 2;
	private int PLAYVIEW = 3;
	/**
	 * Months here are zero-based, as given by Calendar and DatePicker; updateDisplay and
	 * startSearch add 1 before showing or sending them.
	 */
	private int startYear;
	private int startMonth;
	private int startDay;
	private int startHour;
	private int startMin;
	private int endYear;
	private int endMonth;
	private int endDay;
	private int endHour;
	private int endMin;
	private int mChannelId;
	EyeDeviceInfo deviceInfo;
	private ProgressDialog searchProgressDialog = null;
	private GlnkChannel vodChannel;
	ArrayAdapter adapter;
	/**
	 * Kept in step with arrayList: both are cleared before each search and appended once per found
	 * file, so a list row's position is also its index here.
	 */
	private Vector<RecordFile> recordVector = new Vector<RecordFile>();
	private int listItem = 0;
	/**
	 * Runs connect, close, search and timeout steps posted by the click listener and the channel
	 * callbacks; the weak reference keeps queued messages from holding the activity alive.
	 */
	static class MyHandler extends Handler {
		WeakReference<Activity> mActivityReference;

		MyHandler(Activity activity) {
			mActivityReference= new WeakReference<Activity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			final RecordSearchPageActivity activity = (RecordSearchPageActivity) mActivityReference.get();
			switch (msg.what) {
				case CONNECT:
					activity.connectTo();
					break;
				case CLOSE:
					activity.closeDevice();
					break;
				case SEARCH:
					activity.startSearch();
					break;
				// TIME_OUT arrives 30 seconds after a search starts unless a failed authorization,
				// a disconnect or the final search response removes it first.
				case TIME_OUT:
					Log.i("", "TIME_OUT");
					Toast.makeText(activity,
							R.string.result_failed, Toast.LENGTH_SHORT).show();
					if (activity.searchProgressDialog != null) {
						activity.searchProgressDialog.cancel();
					}
					break;
			}
		}
	}
	private MyHandler handler = new MyHandler(this);

	/**
	 * Applies choices from the date, channel and type pickers to the search screen's fields and
	 * labels.
	 */
	static class ChoiceHandler extends Handler {
		WeakReference<Activity> mActivityReference;

		ChoiceHandler(Activity activity) {
			mActivityReference= new WeakReference<Activity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			final RecordSearchPageActivity activity = (RecordSearchPageActivity) mActivityReference.get();
			switch (msg.what) {
				case SHOW_DATAPICK:
					Log.e("", "showDialog");
					// MyHandler and ChoiceHandler keep separate message codes. SHOW_DATAPICK2 equals
					// CONNECT and DATE_DIALOG_ID2 equals CLOSE without clashing.
					activity.showTime1 = false;
					activity.showDialog(DATE_DIALOG_ID);
					break;
				case SHOW_DATAPICK2:
				activity. showTime2 = false;
					activity.showDialog(DATE_DIALOG_ID2);
					break;
				case CHANNEL_ID:
					// Index 0 is the "all channels" label; 1..n are the single channels.
					activity.channelMask2.setText(activity.channels[activity.mChannelId]); // Channel info
					break;
				case TYPE_ID:
					// Until a type is picked, typeMask stays 0xFF and is sent as is. typeStrings
					// has one entry, so the dialog can only yield index 0.
					switch (activity.typeId) {
						case 0:
							activity.typeMask = 2;
							break;
						case 1:
							activity.typeMask = 4;
							break;
						case 2:
							activity.typeMask = 2;
							break;
					}
					activity.typeText.setText(activity.typeStrings[activity.typeId]); // Record type info
					break;
			}
		}
	}

	private ChoiceHandler choiceHandler = new ChoiceHandler(this);
    private boolean showTime2 = false;
	/**
	 * Opened by mDateSetListener right after a start date is picked, so the start date and time
	 * are chosen as one step.
	 */
	private TimePickerDialog.OnTimeSetListener mTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			startHour = hourOfDay;
			startMin = minute;
			updateDisplay();
		}
	};

	private TimePickerDialog.OnTimeSetListener mTimeSetListener2 = new TimePickerDialog.OnTimeSetListener() {
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			endHour = hourOfDay;
			endMin = minute;
			updateDisplay();
		}
	};
	private boolean showTime1 = false;
	/**
	 * Picking a start date also copies it into the end date, keeping the range on one day until
	 * the end is changed; end hour and minute stay as they were.
	 */
	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear,
							  int dayOfMonth) {
			// The flag lets one date pick open the time dialog only once. ChoiceHandler clears it
			// each time before it shows the picker.
			if (!showTime1) {
				showTime1 = true;
				startYear = year;
				startMonth = monthOfYear;
				startDay = dayOfMonth;
				endYear = startYear;
				endMonth = startMonth;
				endDay = startDay;
				updateDisplay();
				Log.e("", "show time dialog");
				(new TimePickerDialog(RecordSearchPageActivity.this, mTimeSetListener, startHour, startMin, true)).show();
			}
		}
	};

	/**
	 * Sets only the end date, then opens the end time picker; the start fields are not touched.
	 */
	private DatePickerDialog.OnDateSetListener mDateSetListener2 = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year,
							  int monthOfYear, int dayOfMonth) {
			if (!showTime2) {
				showTime2 = true;
				endYear = year;
				endMonth = monthOfYear;
				endDay = dayOfMonth;
				updateDisplay();
				(new TimePickerDialog(RecordSearchPageActivity.this, mTimeSetListener2, endHour, endMin, true)).show();
			}
		}
	};

	/**
	 * Sets bit (n-1) for each channel number n, so ids {1,2,3,4} give 1+2+4+8 = 15 and {3} gives
	 * 4. Any id below 1 makes the result -1 and ends the loop, and an empty array gives 0.
	 */
	private static long getChannelMask(int[] channel) {
		long sum = 0;
		for (int i = 0; i < channel.length; i++) {
			if (channel[i] < 1) {
				sum = -1;
				break;
			}
			double a = Math.pow(2, channel[i] - 1);
			sum = (long) (sum + a);
		}

		return sum;
	}

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers this screen with the application's list of activities.
		AppApplication.getAppInstance().addActivity(this);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN); // 锁定软键盘
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setTheme(android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

		// The "current" extra names the device whose settings are looked up below.
		String deviceName = getIntent().getStringExtra("current");

		EyeDeviceManager deviceMgr = EyeDeviceManager.getInstance();
		assert (deviceMgr.isLoaded());
		if (!deviceMgr.isLoaded()) {
			// Fills the manager from storage when it has not been loaded yet, so getDeviceInfo can
			// find the device.
			deviceMgr.loadStoreAll();
		}

		deviceInfo = deviceMgr.getDeviceInfo(deviceName);

		// One slot more than the channel count: slot 0 is "all channels", so a 4-channel device
		// gets 5 entries.
		channels = new String[deviceInfo.getChanTotal() + 1];

		typeStrings = new String[1];
		typeStrings[0] = "" + getString(R.string.md_record);

		// Argument 1 resets the range to today, 00:00 to 23:59.
		initSearchView(1);
		recordListView = new ListView(this);
		adapter = new ArrayAdapter<String>(this, R.layout.listtext, arrayList);
		recordListView.setAdapter(adapter);
		recordListView.setOnItemClickListener(new ReListOnclick());
	}

	/**
	 * With i == 1 the range becomes the whole current day; any other value, such as 2 from the
	 * Back key, keeps the chosen fields and only redraws them.
	 */
	private void setDateTime(int i) {
		if (1 == i) {
			Calendar c = Calendar.getInstance();
			startYear = c.get(Calendar.YEAR);
			endYear = c.get(Calendar.YEAR);
			endMonth = c.get(Calendar.MONTH);
			startMonth = c.get(Calendar.MONTH);
			startDay = c.get(Calendar.DAY_OF_MONTH);
			endDay = c.get(Calendar.DAY_OF_MONTH);
			startHour = 0;
			endHour = 23;
			startMin = 0;
			endMin = 59;
		}
		updateDisplay();
	}

	/**
	 * Pads each field to two digits and shows the month one-based with seconds fixed at :00;
	 * startMonth 0, startDay 5, startHour 9, startMin 7 gives "-01-05 09:07:00" after the year.
	 */
	private void updateDisplay() {
		StringBuilder startTimes = new StringBuilder();
		startTimes.append(startYear + "-")
				.append((startMonth + 1 < 10) ? "0" + (startMonth + 1)
						: (startMonth + 1))
				.append("-")
				.append((startDay < 10) ? "0" + startDay : startDay)
				.append(" ")
				.append((startHour < 10) ? "0" + startHour : startHour)
				.append(":")
				.append((startMin < 10) ? "0" + startMin : startMin)
				.append(":00");
		StartTime.setText(startTimes);
		StringBuilder endTimes = new StringBuilder();
		endTimes.append(endYear + "-")
				.append((endMonth + 1 < 10) ? "0" + (endMonth + 1)
						: (endMonth + 1)).append("-")
				.append((endDay < 10) ? "0" + endDay : endDay).append(" ")
				.append((endHour < 10) ? "0" + endHour : endHour).append(":")
				.append((endMin < 10) ? "0" + endMin : endMin).append(":00");
		EndTime.setText(endTimes);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
			case DATE_DIALOG_ID:
				dialog = new DatePickerDialog(this, mDateSetListener, startYear, startMonth, startDay);
				break;
			case DATE_DIALOG_ID2:
				dialog = new DatePickerDialog(this, mDateSetListener2, endYear, endMonth, endDay);
				break;
		}
		return dialog;
	}

	/**
	 * Fills up to number labels and stops at the array's end: index 0 gets the all_channels text,
	 * each later index the tongdao text followed by its number.
	 */
	public void getChannels(int number) {
		for (int i = 0; i < number; i++) {
			if (i == channels.length) {
				break;
			}
			if (i == 0) {
				channels[i] = getResources().getString(R.string.all_channels);
			} else {
				channels[i] = getResources().getString(R.string.tongdao) + i;
			}
		}

	}

	/* Init search view */
	@SuppressWarnings("deprecation")
	private void initSearchView(int i) {
		getChannels(deviceInfo.getChanTotal() + 1);
		// setContentView rebuilds the search layout, so every view reference and listener below is
		// fetched and attached again on each call, including when Back returns from the list.
		setContentView(R.layout.searchpage);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN); // 锁定软键盘
		channelMask2 = (TextView) findViewById(R.id.channelMask2);
		// Restores the labels for the channel and type chosen before, which survive in mChannelId
		// and typeId.
		channelMask2.setText(channels[mChannelId]);
		StartTime = ((TextView) findViewById(R.id.startTime2));
		EndTime = ((TextView) findViewById(R.id.endTime2));
		typeText = ((TextView) findViewById(R.id.recordtypetext));
		typeText.setText(typeStrings[typeId]);
		Button searchFiles = (Button) findViewById(R.id.searchFlies2);
		searchFiles.setOnClickListener(new SearchFilesOnClickListener());
		setDateTime(i);
		// Scales height from 0 to full over 500 ms, anchored at the top edge; hideAction does the
		// reverse.
		showAction = new ScaleAnimation(1.0f, 1.0f, 0.0f, 1.0f,
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				0.0f);
		showAction.setDuration(500);
		hideAction = new ScaleAnimation(1.0f, 1.0f, 1.0f, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				0.0f);
		hideAction.setDuration(500);
		channelLayout = (RelativeLayout) findViewById(R.id.channellayout);
		startTimeLayout = (RelativeLayout) findViewById(R.id.starttimelayout);
		endTimeLayout = (RelativeLayout) findViewById(R.id.endtimelayout);
		recordTypeLayout = (RelativeLayout) findViewById(R.id.recodrtype);
		channelLayout.setOnClickListener(new ChannelOnClickListener());
		startTimeLayout.setOnClickListener(new DateButtonOnClickListener());
		endTimeLayout.setOnClickListener(new DateButtonOnClickListener());
		recordTypeLayout.setOnClickListener(new TypeOnClickListener());
		// Taps on the start time text fall through to SHOW_DATAPICK in DateButtonOnClickListener
		// because no branch matches it.
		StartTime.setOnClickListener(new DateButtonOnClickListener());
		EndTime.setOnClickListener(new DateButtonOnClickListener());
		VIEWMODE = SEARCHVIEW;
	}

	/** Get file names start */
	private int ResultCount = -1;

	/**
	 * Keeps only the part after the last '/', so "/rec/ch1/0001.mp4" becomes "0001.mp4"; a name
	 * without '/' is kept whole.
	 */
	private synchronized void addFileName(String fileName) {
		if (adapter == null || arrayList == null) {
			return;
		}
		int lastsp = fileName.lastIndexOf("/");
		final String filename = fileName.substring(lastsp+1);
		// runOnUiThread runs at once on the UI thread and posts otherwise. The count label exists
		// only once a list has been shown; setListView writes the final count.
		runOnUiThread(new Runnable() {
			public void run() {
				String countStr = getResources().getString(R.string.videoall) + ":" + ResultCount;
				if (resultTextview != null)
					resultTextview.setText(countStr);
				arrayList.add(filename);//在adpter中增加一个文件名
				adapter.notifyDataSetChanged();
			}
		});
	}

	private TextView resultTextview;

	/**
	 * Replaces the screen with a vertical layout holding the count label above the list. The new
	 * adapter wraps the same arrayList, so names added before this call stay listed.
	 */
	private synchronized void setListView() {
		recordListView = new ListView(this);
		adapter = new ArrayAdapter<String>(this, R.layout.listtext, arrayList);
		recordListView.setAdapter(adapter);
		recordListView.setOnItemClickListener(new ReListOnclick());
		LinearLayout rootview = new LinearLayout(this);
		rootview.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		rootview.setLayoutParams(params);
		resultTextview = new TextView(this);
		String string0 = getResources().getString(R.string.videoall);
		resultTextview.setText(string0 + ":" + ResultCount);
		LinearLayout.LayoutParams p2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		resultTextview.setLayoutParams(p2);
		rootview.removeAllViews();
		rootview.addView(this.resultTextview);
		rootview.addView(recordListView);
		setContentView(rootview);
		VIEWMODE = LISTVIEW;
	}

	/**
	 * The clicked position indexes recordVector, which matches the list because both were filled
	 * in the same order.
	 */
	class ReListOnclick implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
								long arg3) {
			listItem = arg2;
			String fileName = recordVector.elementAt(listItem).fileName;
			Intent intent = new Intent(RecordSearchPageActivity.this, RecordPlayActivity.class);
			intent.putExtra("recordName", deviceInfo.getDeviceName());
			intent.putExtra("fileName", fileName);
			intent.putExtra("recordFile", recordVector.elementAt(listItem));
			startActivity(intent);
		}
	}

	/**
	 * From the list, Back returns to the search screen with the chosen range kept; on the search
	 * screen it falls through to the default behaviour.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (VIEWMODE == LISTVIEW) {
				initSearchView(2);
				return true;
			} else if (VIEWMODE == PLAYVIEW) {
				setListView();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// A search still queued, or the channel it left open, ends with the screen.
		handler.removeCallbacksAndMessages(null);
		closeDevice();
		super.onDestroy();
	}

	/**
	 * Receives the channel's connection and search events and turns them into handler messages and
	 * list updates.
	 */
	class MyGlnkVodSearchDataSource extends DataSourceListener2 {

		// 连接上
		@Override
		public void onConnected(int mode, String ip, int port) {
		}

		@Override
		public void onAuthorized(int result) {
			// A result of 1 counts as authorized: the search is posted to MyHandler and the count
			// starts at 0. Anything else closes the channel and stops the timeout.
			if (result == 1) {
				Message m1 = handler.obtainMessage(SEARCH);
				handler.sendMessage(m1);
				ResultCount = 0;
			} else {
				handler.sendEmptyMessage(CLOSE);
				handler.removeMessages(TIME_OUT);
				Toast.makeText(RecordSearchPageActivity.this,
						R.string.result_failed, Toast.LENGTH_SHORT).show();
				Log.i("", "onAuthorized");
			}
		}

		@Override
		public void onPermision(int i) {
		}

		// 断开连接
		@Override
		public void onDisconnected(int errcode) {
			// Any disconnect closes the channel and stops the timeout; the failure message is
			// shown only when no search was authorized since the screen opened.
			handler.sendEmptyMessage(CLOSE);
			handler.removeMessages(TIME_OUT);
			if (searchProgressDialog != null) {
				searchProgressDialog.cancel();
			}
			if (ResultCount < 0) {
				Log.i("", "onDisconnected");
				Toast.makeText(RecordSearchPageActivity.this,
						R.string.result_failed, Toast.LENGTH_SHORT).show();
			}
		}

		public void onRecvDevRecVersion(int i, int i1) {
		}

		@Override
		public void onIOCtrlByManu(byte[] data) {
		}

		// 返回查找的文件信息
		@Override
		public void onRemoteFileSearchItem(String framename, int recordType,
										   int startYear, int startMonth, int startDay, int startHour1,
										   int startMinute, int startSecond, int startMs, int endYear,
										   int endMonth, int endDay, int endHour2, int endMinute,
										   int endSecond, int endMs) {
			// Copies the reported start and end times into a RecordFile; the millisecond values
			// are not stored.
			OWSP_DateTime startTime = new OWSP_DateTime();
			startTime.m_year = startYear;
			startTime.m_month = startMonth;
			startTime.m_day = startDay;
			startTime.m_hour = startHour1;
			startTime.m_minute = startMinute;
			startTime.m_second = startSecond;
			OWSP_DateTime endTime = new OWSP_DateTime();
			endTime.m_year = endYear;
			endTime.m_month = endMonth;
			endTime.m_day = endDay;
			endTime.m_hour = endHour2;
			endTime.m_minute = endMinute;
			endTime.m_second = endSecond;
			RecordFile file = new RecordFile();
			file.fileName = framename;
			file.startTime = startTime;
			file.endTime = endTime;
			recordVector.add(file);
			addFileName(framename);
			ResultCount++;
		}

		// 查找完成
		@Override
		public void onRemoteFileSearchResp(int result, int count) {
			// Ends the wait; the list is shown only for result 1 with at least one file, otherwise
			// the count is reset and a failure message shown.
			handler.removeMessages(TIME_OUT);
			if (searchProgressDialog != null) {
				searchProgressDialog.cancel();
			}
			if (result == 1 && count > 0) {
				setListView();
			} else {
				ResultCount = 0;
				Toast.makeText(RecordSearchPageActivity.this,
						R.string.result_failed, Toast.LENGTH_SHORT).show();
			}
		}

	}

	// 连接设备
	private void connectTo() {
		// Stops and releases any earlier channel so only one is open, then builds a new listener
		// and channel for this search.
		if ( vodChannel != null ) {
			vodChannel.stop();
			vodChannel.release();
		}
		vodSource = new MyGlnkVodSearchDataSource();
		vodChannel = new GlnkChannel(vodSource);
		byte[] encryptedPwd = Encrypt.getEncryPwdByte(deviceInfo.getPassword());
		// Sends the device UID, user name and encrypted password bytes along with three fixed
		// numbers; start then begins connecting, and results come back through vodSource.
		vodChannel.setMetaData(deviceInfo.getUID().getBytes(), deviceInfo.getUser().getBytes(), encryptedPwd, 0, 2, 0);
		vodChannel.start();
	}
	/**
	 * Setting vodChannel to null lets this run again, from CLOSE or onDestroy, without stopping
	 * the channel twice.
	 */
	private void closeDevice() {
		if (searchProgressDialog != null) {
			searchProgressDialog.cancel();
		}
		if ( vodChannel != null ) {
			vodChannel.stop();
			vodChannel.release();
			vodChannel = null;
		}
	}

	// 设备连接成功开始查找
	private void startSearch() {
		// Channel choice 0 searches every channel, so a 4-channel device gets ids 1..4 and mask
		// 15; choice 3 gives mask 4.
		int[] ids = null;

		if (mChannelId == 0) {
			ids = new int[deviceInfo.getChanTotal()];
			for (int i = 0; i < deviceInfo.getChanTotal(); i++) {
				ids[i] = i + 1;
			}
		} else {
			ids = new int[1];
			ids[0] = mChannelId;
		}
		long channelMask = getChannelMask(ids);
		Log.i("-----", "---startYear:" + startYear + ",startMonth:" + (startMonth + 1) + ",startDay:" + startDay + ",startHour:" + startHour);
		Log.i("-----", "---endYear:" + endYear + ",endMonth:" + (endMonth + 1) + ",endDay:" + endDay + ",endHour:" + endHour);
		int rs = 0;
		// Months are sent one-based and only hours are passed, so the minutes chosen on screen do
		// not narrow the search.
		rs = vodChannel.searchRemoteFile(channelMask, typeMask,
				startYear, startMonth + 1, startDay,
				startHour, endYear, endMonth + 1, endDay, endHour);
		if (rs < 0) {
			// 发送失败
			Toast.makeText(RecordSearchPageActivity.this,
					R.string.result_failed, Toast.LENGTH_SHORT).show();
		}
	}

	private MyGlnkVodSearchDataSource vodSource;
	TextView typeText;
	RelativeLayout channelLayout;
	RelativeLayout startTimeLayout;
	RelativeLayout endTimeLayout;
	RelativeLayout recordTypeLayout;
	Animation showAction;
	Animation hideAction;

	class SearchFilesOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Compares year, month, day, hour and minute in order; on one day, 10:30 to 10:15
			// fails at the minute check, while equal start and end pass.
			if (startYear > endYear) {
				Toast.makeText(RecordSearchPageActivity.this,
						getString(R.string.daterror), Toast.LENGTH_SHORT).show();
			} else if (startMonth > endMonth && startYear == endYear) {
				Toast.makeText(RecordSearchPageActivity.this,
						getString(R.string.daterror), Toast.LENGTH_SHORT).show();
			} else if (startDay > endDay && startMonth == endMonth
					&& startYear == endYear) {
				Toast.makeText(RecordSearchPageActivity.this,
						getString(R.string.daterror), Toast.LENGTH_SHORT).show();
			} else if (startHour > endHour && startMonth == endMonth
					&& startYear == endYear && startDay == endDay ) {
				Toast.makeText(RecordSearchPageActivity.this,
						getString(R.string.daterror), Toast.LENGTH_SHORT).show();
			} else if (startMin > endMin && startHour == endHour && startMonth == endMonth
					&& startYear == endYear && startDay == endDay ) {
				Toast.makeText(RecordSearchPageActivity.this,
						getString(R.string.daterror), Toast.LENGTH_SHORT).show();
			} else { // 格式正确，开始连接
				// Both lists are cleared together so row positions keep matching recordVector
				// entries.
				recordVector.clear();
				if (arrayList != null) {
					arrayList.clear();
				}
				searchProgressDialog = ProgressDialog.show(RecordSearchPageActivity.this, getText(R.string.wait),
						getString(R.string.searching), true);
				// CONNECT is posted rather than called, so the progress dialog is shown first;
				// TIME_OUT is set for 30000 ms.
				Message m = handler.obtainMessage(CONNECT);
				handler.sendMessage(m);
				handler.sendEmptyMessageDelayed(TIME_OUT, 30000);
			}
		}

	}

	class DateButtonOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			Message msg = new Message();
			// The end row and its time text open the end picker; any other view leaves what at 0,
			// which is SHOW_DATAPICK.
			if (v == startTimeLayout) {
				msg.what = SHOW_DATAPICK;
			} else if (v == endTimeLayout || v == EndTime) {
				msg.what = SHOW_DATAPICK2;
			}
			choiceHandler.sendMessage(msg);
		}

	}

	class ChannelOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// The dialog opens with the current channel checked and the labels built by
			// getChannels.
			ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(RecordSearchPageActivity.this,
					R.layout.layout_item_singlechoice, channels);
			new AlertDialog.Builder(RecordSearchPageActivity.this, R.style.Theme_Sphinx_Dialog_Alert)
					.setTitle(
							getResources().getText(
									R.string.channelMask))
					.setSingleChoiceItems(arrayAdapter, mChannelId,
							new ChannelOnClick()).show();
		}

	}

	class TypeOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// typeStrings holds a single entry, so this dialog lists one type.
			ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(RecordSearchPageActivity.this,
					R.layout.layout_item_singlechoice, typeStrings);
			new AlertDialog.Builder(RecordSearchPageActivity.this, R.style.Theme_Sphinx_Dialog_Alert)
					.setTitle(
							getResources().getText(R.string.videotype))
					.setSingleChoiceItems(arrayAdapter, typeId,
							new TypeOnClick()).show();
		}
	}

	private class ChannelOnClick implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int whichButton) {
			// Negative values are dialog buttons rather than list rows, so they are ignored.
			if (whichButton < 0) {
				return;
			}
			// Stores the choice, then ChoiceHandler updates the channel label before the dialog
			// closes.
			mChannelId = whichButton;
			Message msg = new Message();
			msg.what = CHANNEL_ID;
			choiceHandler.sendMessage(msg);
			dialog.cancel();
		}
	}

	private class TypeOnClick implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int whichButton) {
			if (whichButton < 0) {
				return;
			}
			// Stores the choice; ChoiceHandler then maps it to typeMask and updates the type
			// label.
			typeId = whichButton;
			Message msg = new Message();
			msg.what = TYPE_ID;
			choiceHandler.sendMessage(msg);
			dialog.cancel();
		}
	}

}
