/*
 * Switches one device's alarm push notifications on or off with a remote push server, shows a
 * progress dialog while that runs, reports the outcome as a toast, and stores the resulting on/off
 * flag in the device's saved record. There are two request paths. alarmSet hands the work to
 * PushManager and acts on its callback. doAlarmAction starts a worker thread that runs
 * alarmSettingForResult, which RC4-encrypts and Base64-encodes a pipe-separated request into the c
 * parameter of a POST to pd.php, decodes the reply the same way, and maps it to a result code.
 * Both paths post their result codes to handler, and they share alarmOpen, resId and
 * mProgressDialog.
 */
package com.pritevo.alarmsetting;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.pritevo.mobileeyedoor.humovi.R;
import com.dorberio.adapter.EditorKey;
import com.sydefen.net.BeanCollections;
import com.sydefen.net.INetResponse;
import com.melvirex.PushManager;
import com.video.h264.Base64;
import com.video.h264.GlobalUtil;

import common.device.EyeDeviceInfo;
import common.device.EyeDeviceManager;
import common.setting.SoftInfo;
import common.util.Log;
import common.util.RC4Test;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class AlarmSetting {
	/**
	 * These result codes also serve as Message.what values for handler and AlarmHandler, so each
	 * must stay distinct from the other message codes.
	 */
	public static final int OPEN_ALARM_SUC = 2;
	public static final int ALREADY_ADD = 1;
	public static final int OPEN_ALARM_FAIL = 3;
	
	public static final int CLOSE_ALARM_SUC = 4;
	public static final int CLOSE_ALARM_FAIL = 5;
	public static final int ERROR_CONNECT = -1;
	
	/**
	 * 0x10 and 0x11 (16 and 17) lie outside the result range -1..5, so one switch in handler can
	 * tell dialog commands apart from result codes.
	 */
	private final int CLOSE_DOALOG = 0x10;
	private final int SHOW_DIALOG = 0x11;
	
	private EyeDeviceInfo mDeviceInfo;
	private Context mContext;
	/**
	 * Holds the title of the next progress dialog; it must be set before SHOW_DIALOG is posted,
	 * because the handler reads it only when the message is processed.
	 */
	int resId = -1;
	
	ProgressDialog mProgressDialog = null;
	/**
	 * Built with no Looper argument, so it runs on the looper of the thread that constructs
	 * AlarmSetting, and that thread must have a looper. ALREADY_ADD and OPEN_ALARM_SUC both show
	 * the enable-success text.
	 */
	Handler handler = new Handler(){
		@Override
        public void handleMessage(Message msg) {
            switch (msg.what){
            case CLOSE_DOALOG:
            	closeRunningDialog();
            	break;
            case SHOW_DIALOG:
            	showDialog(resId);
            	break;
            case ERROR_CONNECT:
            	showToast(R.string.abnoerr);
            	break;
            case ALREADY_ADD:
            	showToast(R.string.enalasucc);
            	break;
            case OPEN_ALARM_SUC:
            	showToast(R.string.enalasucc);
            	break;
            case OPEN_ALARM_FAIL:
            	showToast(R.string.enalafail);
            	break;
            case CLOSE_ALARM_SUC:
            	showToast(R.string.offalasucc);
            	break;
            case CLOSE_ALARM_FAIL:
            	showToast(R.string.offalafail);
            	break;
            default:
            	break;
            }
		}
	};
	
	/**
	 * Holds the last code decoded by alarmSetting, and AlarmHandler reads it to choose its toast
	 * text; a non-200 reply leaves the value from the previous call in place.
	 */
	private int mResult = ERROR_CONNECT;
	
	private ProgressDialog progressDialog = null;
	/**
	 * Holds 0 for off and 1 for on; updateDeviceAlarm copies it into the stored record, so it must
	 * be set before each call there.
	 */
	private int alarmOpen = 0;
	private String currentDeviceName = "";
	/**
	 * This toast is static and shared by all instances, so rapid messages replace the text of one
	 * toast instead of queueing several.
	 */
	private static Toast mToast = null;	
	public AlarmSetting(Context context,EyeDeviceInfo deviceInfo) {
		mContext = context;
		mDeviceInfo = deviceInfo;
		currentDeviceName = deviceInfo.getDeviceName();
	}
	
	/**
	 * Returns silently when no record has that name; otherwise it saves the record and refreshes
	 * the device list so other views see the new flag. The assert is checked only when assertions
	 * are enabled.
	 */
	private void updateDeviceAlarm(String recordName) {
		EyeDeviceManager mgr = EyeDeviceManager.getInstance();
		assert mgr.isLoaded();
		EyeDeviceInfo info = mgr.getDeviceInfo(recordName);
		if (info == null)
			return;
		info.setAlarmOpen(alarmOpen);
		mgr.saveStore(recordName);
		mgr.updataDeviceList();
	}
	
	
	/**
	 * Makes a blocking HTTP call and is run from the worker threads started in AlarmHandler. It
	 * returns true only for replies decoded as OPEN_ALARM_SUC or CLOSE_ALARM_SUC, and records
	 * every decoded outcome in mResult.
	 */
	private boolean alarmSetting(int open){
		alarmOpen = open;
		String url = "";
		boolean bRet = false;
		// mContext must be an Activity or this cast throws; a finishing activity gets false back
		// with no request sent.
		if (((Activity)mContext).isFinishing()) {
			return bRet;
		}
		
				String pushKey = "RC4_KEY_PLACEHOLDER";
				String pushType = "3";
				String pushCoid = "";
				String deviceUid = "";
				String serverSpec = "";
				String language = SoftInfo.getLanguageType(mContext);
				Log.d("alarm", "language = " + language);
				SharedPreferences getshare = mContext
						.getSharedPreferences("sharefile", Context.MODE_PRIVATE);
				String phoneId = getshare.getString(EditorKey.PREF_DEVICE_ID, null);
				String deviceName = mDeviceInfo.getDeviceName();
				// An open value of 0 builds the four-field close request ending in 0, and 1 builds
				// the seven-field open request ending in 1. For example, prefix P and phone id 7
				// with the empty coid and uid give "||P/7|0".
				if (open == 0) {
					serverSpec = String.format("%s|%s|%s|%s",
							pushCoid, deviceUid, GlobalUtil.push_IDPrefix
								+ "/" + phoneId, 0);

					// The request bytes, in the platform default charset, are RC4-encrypted with
					// pushKey and then Base64-encoded to form the c parameter.
					String strJsonUrl = new String(Base64.encode(RC4Test.RC4(
							serverSpec.getBytes(), pushKey)));

					url = String.format("http://" + GlobalUtil.pushURL+ "/pd.php?c=%s", strJsonUrl);
					Log.e("InfoActivity", "close alarm url" + url + " " + language);
				} else if (open == 1) {
					// The seven fields are coid, uid, device name, prefix/phoneId, push type 3,
					// language and 1.
					serverSpec = String
							.format("%s|%s|%s|%s|%s|%s|%s", pushCoid,
									deviceUid, deviceName,
									GlobalUtil.push_IDPrefix + "/"
											+ phoneId, pushType, language,
											1);
					Log.e("string=============", serverSpec);
					String strJsonUrl = new String(Base64.encode(RC4Test.RC4(
							serverSpec.getBytes(), pushKey)));

					url = String.format("http://" + GlobalUtil.pushURL
							+ "/pd.php?c=%s", strJsonUrl);
					Log.e("InfoActivity", "open alarm url" + url + " " + language);

				}
			// post Data 向服务器提交数据;
			DefaultHttpClient mHttpClient = new DefaultHttpClient();
			// All request data travels in the URL; the form body below holds no pairs.
			HttpPost mPost = new HttpPost(url);

			HttpResponse response = null;
			List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();

			try {
				// If UTF-8 is unavailable the method returns false before any request is sent.
				mPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				return bRet;
			}

			try {
				int resCode1 = (response = mHttpClient.execute(mPost))
						.getStatusLine().getStatusCode();
				System.out.println("res1-----resCode1:" + resCode1);

				if (resCode1 == 200) {
					if (response.getEntity() != null) {
						String strResult = EntityUtils.toString(response
								.getEntity());
						strResult = new String(strResult.getBytes());
						// The reply is undone in reverse order, Base64-decoded and then
						// RC4-decrypted with the same key, because RC4 applies the same transform
						// both ways.
						strResult = new String(RC4Test.RC4(
								Base64.decode(strResult.getBytes()), pushKey));
						// These are substring checks in a fixed order, and the first hit wins.
						// "-1" is tested first because it contains "1", and a reply of "12" yields
						// ALREADY_ADD, not OPEN_ALARM_SUC.
						int temp = strResult.indexOf("-1");
						if (temp != -1) {
							mResult = ERROR_CONNECT;
						} else {
							temp = strResult.indexOf("1");
							if (temp != -1) {
								mResult = ALREADY_ADD;
								alarmOpen = 1;
								// The stored record changes only on replies matching 1, 2 or 4;
								// failure and error replies leave it as it was.
								updateDeviceAlarm(deviceName);
							} else {
								temp = strResult.indexOf("2");
								if (temp != -1) {
									mResult = OPEN_ALARM_SUC;
									bRet = true;
									alarmOpen = 1;
									updateDeviceAlarm(deviceName);
								} else {
									temp = strResult.indexOf("3");
									if (temp!=-1) {
										mResult = OPEN_ALARM_FAIL;
									}else{
										temp = strResult.indexOf("4");//4：取消警报成功 
										if (temp != -1) {
											bRet = true;
											mResult = CLOSE_ALARM_SUC;
											alarmOpen = 0;
											updateDeviceAlarm(currentDeviceName);
										}else{
											temp = strResult.indexOf("5");//5：取消警报失败
											if (temp != -1) {
												mResult = CLOSE_ALARM_FAIL;
											}else{
												mResult = ERROR_CONNECT;
											}
										}
									}
								}
							}
						}
					}
				}
			} catch (ClientProtocolException e1) {
					e1.printStackTrace();
				} catch (IOException e1) {
					e1.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			return bRet;
		}
	/**
	 * Uses the same protocol as alarmSetting but sends the company id and the given uid and
	 * returns the code. Here state 1 builds the close request and state 0 the open request, which
	 * matches doAlarmAction, where 0 means opening. At the end it closes the dialog and posts the
	 * code to handler.
	 */
	private int alarmSettingForResult(int alarmState,String uid) {
		alarmOpen = alarmState;
		String url = "";
		int tmpResult = ERROR_CONNECT;
		// This early return, like the encoding-failure one below, skips the dialog-closing and
		// message-posting steps at the end of the method.
		if (((Activity)mContext).isFinishing()) {
			return tmpResult;
		}
				String pushKey = "RC4_KEY_PLACEHOLDER";
				String pushType = "3";
				String pushCoid = GlobalUtil.companyId;
				String serverSpec = "";
				String language = SoftInfo.getLanguageType(mContext);
				SharedPreferences getshare = mContext.getSharedPreferences("sharefile", Context.MODE_PRIVATE);
				String phoneId = getshare.getString(EditorKey.PREF_DEVICE_ID,
						null);
				String deviceName = mDeviceInfo.getDeviceName();
				if (alarmState == 1) {
					serverSpec = String.format("%s|%s|%s|%s",
							pushCoid, uid,GlobalUtil.push_IDPrefix
								+ "/" + phoneId, 0);
					String strJsonUrl = new String(Base64.encode(RC4Test.RC4(
							serverSpec.getBytes(), pushKey)));
					url = String.format("http://" + GlobalUtil.pushURL+ "/pd.php?c=%s", strJsonUrl);
					Log.e("InfoActivity", "close alarm url" + url);
				} else if (alarmState == 0) {
					serverSpec = String
							.format("%s|%s|%s|%s|%s|%s|%s", pushCoid,
									uid, deviceName,
									GlobalUtil.push_IDPrefix + "/"
											+ phoneId, pushType, language,
											1);
					Log.e("string=============", serverSpec);
					String strJsonUrl = new String(Base64.encode(RC4Test.RC4(
							serverSpec.getBytes(), pushKey)));
					url = String.format("http://" + GlobalUtil.pushURL
							+ "/pd.php?c=%s", strJsonUrl);
					Log.e("InfoActivity", "open alarm url" + url);
				}
			// post Data 向服务器提交数据;
			DefaultHttpClient mHttpClient = new DefaultHttpClient();
			HttpPost mPost = new HttpPost(url);
			HttpResponse response = null;
			List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			try {
				mPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			} catch (UnsupportedEncodingException e){
				e.printStackTrace();
				return tmpResult;
			}
			try {
				int resCode1 = (response = mHttpClient.execute(mPost))
						.getStatusLine().getStatusCode();
				System.out.println("res1-----resCode1:" + resCode1);

				if (resCode1 == 200) {
					HttpEntity entity = null;
					if (response.getEntity() != null) {
						entity = response.getEntity();
						String strResult = EntityUtils.toString(entity);
						strResult = new String(strResult.getBytes());
						strResult = new String(RC4Test.RC4(Base64.decode(strResult.getBytes()), pushKey));
						// This uses the same first-match order as alarmSetting, so "-1" must stay
						// ahead of "1".
						int temp = strResult.indexOf("-1");
						if (temp != -1) {
							tmpResult = ERROR_CONNECT;
						} else {
							temp = strResult.indexOf("1");
							if (temp != -1) {
								tmpResult = ALREADY_ADD;
								alarmOpen = 1;
								updateDeviceAlarm(deviceName);
							} else {
								temp = strResult.indexOf("2");
								if (temp != -1) {
									tmpResult = OPEN_ALARM_SUC;
									alarmOpen = 1;
									updateDeviceAlarm(deviceName);
								} else {
									temp = strResult.indexOf("3");
									if (temp!=-1) {
										tmpResult = OPEN_ALARM_FAIL;
									}else{
										temp = strResult.indexOf("4");//4：取消警报成功 
										if (temp != -1) {
											tmpResult = CLOSE_ALARM_SUC;
											alarmOpen = 0;
											updateDeviceAlarm(currentDeviceName);
										}else{
											temp = strResult.indexOf("5");//5：取消警报失败
											if (temp != -1) {
												tmpResult = CLOSE_ALARM_FAIL;
											}else{
												tmpResult = ERROR_CONNECT;
											}
										}
									}
								}
							}
						}
						// Releases the response stream; an exception thrown earlier skips this
						// call.
						entity.consumeContent();
					}
				}
			} catch (ClientProtocolException e1) {
					e1.printStackTrace();
				} catch (IOException e1) {
					e1.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			closeRunningDialog();
			// The handler turns the code into a toast, and ERROR_CONNECT (-1) becomes the
			// connection-error text.
			handler.sendEmptyMessage(tmpResult);
			return tmpResult;
	}
	/**
	 * Posts SHOW_DIALOG before starting the worker, but the dialog appears only when the looper
	 * runs. A fast worker can therefore finish first, and the CLOSE_DOALOG sent by showToast still
	 * closes the late dialog.
	 */
	public void doAlarmAction(final int alarmState,final String uid){
		if (alarmState == 0) {
			resId = R.string.alarmopening;
		} else {
			resId = R.string.alarmclosing;
		}
		handler.sendEmptyMessage(SHOW_DIALOG);
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					alarmSettingForResult(alarmState,uid);
				}
			}).start();
	}
	
	/**
	 * Sends no HTTP request of its own. State 0 asks PushManager to open the push service and any
	 * other value to close it, and the callback closes the dialog, stores the flag on success and
	 * posts the matching result code.
	 */
	public void alarmSet(int alarmState){
		
		if (alarmState == 0) {
			resId = R.string.alarmopening;
		} else {
			resId = R.string.alarmclosing;
		}
		handler.sendEmptyMessage(this.SHOW_DIALOG);
		
		// The bean carries the company id, device name, UID as devno, and app language.
		BeanCollections.DeviceBean deviceBean = new BeanCollections.DeviceBean();
		deviceBean.comid = GlobalUtil.companyId;
		deviceBean.devname = mDeviceInfo.getDeviceName();
		deviceBean.devno = mDeviceInfo.getUID();
		deviceBean.language = SoftInfo.getLanguageType(mContext);

		if (alarmState == 0) { //open push sever 
			PushManager.openPushSever(deviceBean, new INetResponse() {

				@Override
				public void onResult(int resultCode) {
					closeRunningDialog();
					if (resultCode == INetResponse.SUCCESSFUL) {
						alarmOpen = 1;
						updateDeviceAlarm(currentDeviceName);
						handler.sendEmptyMessage(OPEN_ALARM_SUC);
					} else {
						handler.sendEmptyMessage(OPEN_ALARM_FAIL);
					}
				}
			});
		} else { // close push sever
			PushManager.closePushSever(deviceBean, new INetResponse() {

				@Override
				public void onResult(int resultCode) {
					closeRunningDialog();
					if (resultCode == INetResponse.SUCCESSFUL) {
						alarmOpen = 0;
						updateDeviceAlarm(currentDeviceName);
						handler.sendEmptyMessage(CLOSE_ALARM_SUC);
					} else {
						handler.sendEmptyMessage(CLOSE_ALARM_FAIL);
					}

				}
			});
		}
	}
	
	/**
	 * The dialog cannot be cancelled, so the user cannot dismiss it while a request runs, and it
	 * stays until closeRunningDialog cancels it.
	 */
	private void showDialog(int resID) {  
		mProgressDialog = new ProgressDialog(mContext);
		mProgressDialog.setTitle(resID);
		mProgressDialog.setCancelable(false);
		mProgressDialog.show();
	}  
	
	
	/**
	 * Posts CLOSE_DOALOG first so any open progress dialog goes away, then shows the toast on the
	 * UI thread; mContext must be an Activity.
	 */
	private void showToast(final int resId){
		handler.sendEmptyMessage(CLOSE_DOALOG);
		((Activity)mContext).runOnUiThread(new Runnable() {

			@Override
			public void run() {
				showToast(mContext,resId,Toast.LENGTH_LONG);
			}
		});
	}
	
	//防止连续的Toast提示
	public static void showToast(Context context,int resId,int Duration){
		showToast(context,context.getString(resId),Duration);
	}
	
	/**
	 * Only the first call uses its context and Duration to create the toast; later calls change
	 * just the text, so a different Duration is ignored.
	 */
	public static void showToast(Context context,String msg,int Duration) {
		 if (mToast == null) {
		  mToast = Toast.makeText(context, msg, Duration);
		 } else {
		  mToast.setText(msg);
		 }
		 mToast.show();
		}
	//关闭loading对话框.
	private void closeRunningDialog() {
		if (mProgressDialog != null) {
			mProgressDialog.cancel();
			mProgressDialog = null;
		}
	} 
	
	/**
	 * A second handler that drives alarmSetting with its own progressDialog. ALREADY_ADD starts
	 * alarmSetting(0) and OPEN_ALARM_SUC starts alarmSetting(1). Each worker then posts
	 * OPEN_ALARM_FAIL when the call returned true and CLOSE_ALARM_SUC when it returned false, and
	 * those two branches pick their toast from mResult.
	 */
	Handler AlarmHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (msg.what == ALREADY_ADD) {
				
				// If a dialog is already showing, no second one is created, but a new request
				// thread still starts.
				if (progressDialog == null) {
					progressDialog = new ProgressDialog(mContext);
					progressDialog.setTitle(R.string.alarmclosing);
					progressDialog.setCancelable(false);
					progressDialog.show();
				}
				new Thread() {
					public void run() {
						if (alarmSetting(0)) { // 0 closes
							alarmOpen = 0;
							AlarmHandler.sendEmptyMessage(OPEN_ALARM_FAIL);
						} else {
							AlarmHandler.sendEmptyMessage(CLOSE_ALARM_SUC);
						}
					};
				}.start();

			} else if (msg.what == OPEN_ALARM_SUC) {
				
				if (progressDialog == null) {
					progressDialog = new ProgressDialog(mContext);
					progressDialog.setTitle(R.string.alarmopening);
					progressDialog.setCancelable(false);
					progressDialog.show();
				}
				new Thread() {
					public void run() {
						if (alarmSetting(1)) { // 1 opens
							alarmOpen = 1;
							AlarmHandler.sendEmptyMessage(OPEN_ALARM_FAIL);
						} else {
							AlarmHandler.sendEmptyMessage(CLOSE_ALARM_SUC);
						}
					};
				}.start();
				
			} else if (msg.what == OPEN_ALARM_FAIL) {
				// After a true return, mResult is OPEN_ALARM_SUC or CLOSE_ALARM_SUC;
				// OPEN_ALARM_SUC shows the enable-success text and anything else shows the
				// disable-success text.
				if (progressDialog != null) {
					progressDialog.cancel();
				}
				progressDialog = null;
				updateDeviceAlarm(currentDeviceName);
				Toast.makeText(
						mContext,
						mResult == OPEN_ALARM_SUC ? R.string.enalasucc
								: R.string.offalasucc, Toast.LENGTH_SHORT)
						.show();
			} else if (msg.what == CLOSE_ALARM_SUC) {
				if (progressDialog != null) {
					progressDialog.cancel();
				}
				progressDialog = null;
				// The connection-error text stays as the default for ERROR_CONNECT and for any
				// mResult value not listed below.
				int strId = R.string.abnoerr;
				if(mResult == ERROR_CONNECT)
				{
					strId = R.string.abnoerr;
				}
				else if(mResult == ALREADY_ADD)
				{
					strId = R.string.enalasucc;
					alarmOpen = 1;
					updateDeviceAlarm(currentDeviceName);
				}
				else if(mResult == OPEN_ALARM_FAIL)
				{
					strId = R.string.enalafail;
				}
				else if(mResult == CLOSE_ALARM_FAIL)
				{
					strId = R.string.offalafail;
				}				
				Toast.makeText(mContext,strId,Toast.LENGTH_SHORT).show();
			}
		};
	};
	
}
