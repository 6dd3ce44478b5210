package com.sydefen;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.sydefen.entity.CompanyVersion;
import com.sydefen.net.BeanCollections.AlarmSetBean;
import com.sydefen.net.BeanCollections.DeviceBean;
import com.sydefen.net.INetResponse;
import com.sydefen.net.NetRequest;
import com.sydefen.service.LogService;
import com.sydefen.service.PushServices;
import com.sydefen.utils.PreferenceUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * The push SDK's front: keeps its settings, stores the phone's token for PushServices (PushInit),
 * starts and stops that service, adds and removes its MQTT servers and switches devices' alarms
 * on the alarm server through NetRequest.
 */
public class LTPushSevices {
	/** The alarm server's push type of this SDK's own MQTT push. */
	private static final String PTYPE_MQTT = "3";
	private static LTPushSevices singleton;
	private Context mContext;
	private String sToken = "";
	private String sLanguage = "1";

	public static synchronized LTPushSevices getSingleton() {
		if (singleton == null)
			singleton = new LTPushSevices();
		return singleton;
	}

	public LTPushSevices setDebugMode(boolean bMode) {
		LTConstants.DEBUG_MODE = bMode;
		return this;
	}

	/** The app shows the alarms itself (PushReceiver); the SDK shows none of its own. */
	public LTPushSevices setUserDefinedMode(boolean bMode) {
		return this;
	}

	/** The app runs without verify mode (no check of the SDK key with the auth server). */
	public LTPushSevices setVerifyMode(boolean bVerify, String sModule) {
		return this;
	}

	public LTPushSevices startLogSave(Context context) {
		context.startService(new Intent(context, LogService.class));
		return this;
	}

	public LTPushSevices setCompany(CompanyVersion version, String sModule) {
		LTConfigure.CURRENT_COMPANY = version;
		LTConfigure.MODULE_NAME = sModule;
		return this;
	}

	public void setStatusListener(PushServices.ServiceStatusListener listener) {
		PushServices.setStatusListener(listener);
	}

	/** The token is the app's name, a slash and the phone's id, as in PushInit(Context). */
	public void PushInit(Context context) {
		PushInit(context, context.getPackageName() + "/"
				+ Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
	}

	/**
	 * Stores the token's two halves, e.g. "GoMDP/9f3a": PushServices connects as and listens on
	 * app_name + "/" + phone_imei, the same token the alarm server sends this phone's alarms to.
	 */
	public void PushInit(Context context, String token) {
		mContext = context.getApplicationContext();
		sToken = token;
		int slash = token.indexOf('/');
		PreferenceUtil.putString(context, "app_name", token.substring(0, slash));
		PreferenceUtil.putString(context, "phone_imei", token.substring(slash + 1));
	}

	public void PushInit(Context context, String token, String language) {
		sLanguage = language;
		PushInit(context, token);
	}

	public void ActionStart(Context context) {
		PushServices.actionStart(context);
	}

	public void ActionStop(Context context) {
		PushServices.actionStop(context);
	}

	/** The status a PushServices status broadcast carries: its connect state or its log line. */
	public String getStatusMessage(Intent intent) {
		if (intent.hasExtra("CONNECT_STATUS"))
			return intent.getStringExtra("CONNECT_STATUS");
		return intent.getStringExtra("LOG_STATUS");
	}

	public void AddNewConnection(String sHost, int nPort) {
		changeConnection(PushServices.PUSHSERVICE_BROCAST_ADD_NEW_PUSH, "addpushkey", sHost + ":" + nPort, true);
	}

	public void DeleteConnection(String sHost, int nPort) {
		changeConnection(PushServices.PUSHSERVICE_BROCAST_DEL_PUSH, "delpushkey", sHost + ":" + nPort, false);
	}

	/** Keeps the server in the stored list or drops it, and tells the push service. */
	private void changeConnection(String action, String key, String server, boolean add) {
		Set<String> urls = PreferenceUtil.getSetList(mContext, "url_list", new java.util.HashSet<String>());
		if (add)
			urls.add(server);
		else
			urls.remove(server);
		PreferenceUtil.putSetList(mContext, "url_list", urls);
		Intent intent = new Intent(action);
		intent.setPackage(mContext.getPackageName());
		intent.putExtra(key, server);
		mContext.sendBroadcast(intent);
	}

	/** Sends the devices with the alarm flags they carry. */
	public void setPushSever(List<DeviceBean> list, INetResponse response) {
		AlarmSetBean bean = new AlarmSetBean();
		bean.appimei = PreferenceUtil.getString(mContext, "phone_imei", "");
		bean.authkey = LTConstants.getCurrentSdkKey();
		bean.pem = LTConfigure.MODULE_NAME;
		bean.plang = sLanguage;
		if (list.size() > 0 && list.get(0).language != null && !list.get(0).language.equals(""))
			bean.plang = list.get(0).language;
		bean.ptype = PTYPE_MQTT;
		bean.token = sToken;
		bean.acttype = "1";
		bean.oldtoken = "";
		bean.dlist = list;
		NetRequest.getInstanse().alarmSet(bean, response);
	}

	public void openPushSever(List<DeviceBean> list, INetResponse response) {
		for (DeviceBean device : list)
			device.setFlag("1");
		setPushSever(list, response);
	}

	public void closePushSever(List<DeviceBean> list, INetResponse response) {
		for (DeviceBean device : list)
			device.setFlag("0");
		setPushSever(list, response);
	}

	public void openDevicePushSever(DeviceBean device, INetResponse response) {
		List<DeviceBean> list = new ArrayList<DeviceBean>();
		list.add(device);
		openPushSever(list, response);
	}

	public void closeDevicePushSever(DeviceBean device, INetResponse response) {
		List<DeviceBean> list = new ArrayList<DeviceBean>();
		list.add(device);
		closePushSever(list, response);
	}
}
