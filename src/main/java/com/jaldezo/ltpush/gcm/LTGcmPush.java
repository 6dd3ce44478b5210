/*
 * Holds a single push-registration client for the app. start stores the context that every later
 * call reads, registers a local receiver for "registrationComplete" and starts
 * RegistrationIntentService when Play Services is available. That receiver fills sGcmToken and
 * reports success or failure through IGcmOpenCallBack. The open and close methods then build an
 * AlarmSetBean for NetRequest.alarmSet. The open calls keep the last sent token in
 * SharedPreferences, and it decides between add and update. stop undoes start and clears the
 * token, so open calls fail until a new token arrives.
 */
package com.jaldezo.ltpush.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.sydefen.LTConstants;
import com.sydefen.net.BeanCollections.AlarmSetBean;
import com.sydefen.net.BeanCollections.DeviceBean;
import com.sydefen.net.INetResponse;
import com.sydefen.net.NetRequest;
import com.sydefen.service.AlarmMessage;
import com.sydefen.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class LTGcmPush {

    private static final String TAG = "LTGcmPush";

    public static final String LT_PUSH_GCM_OPEN = "lt.push.gcm.open";
    public static final String LT_PUSH_GCM_MSG = "lt.push.gcm.msg";

    public static final String PREFERENCE_GCM_TOKN_NAME = "gcm_token";

    /**
     * Created on the first getInstance call; later calls return the same object.
     */
    private static LTGcmPush mInstance = null;

    /**
     * Set only by start and read by nearly every method, several without a null check, so start
     * has to run first.
     */
    private Context mContext = null;
    /**
     * Stops repeated start calls from registering the receiver twice; stop resets it.
     */
    private boolean bIsRegisterReceiver = false;

    /**
     * Null until the receiver gets a "TOKEN" extra, and null again after stop; the open methods
     * return -1 while it is null.
     */
    public String sGcmToken = null;
    /**
     * Cached by getAppToken on the first success and never cleared, not even by stop.
     */
    public String sAppToken = null;

    /**
     * Called with (true, token) on a token broadcast and (false, "") when the shared flag says the
     * token was not sent.
     */
    private IGcmOpenCallBack mIGcmOpenCallBack = null;

    private LTGcmPush()
    {

    }

    /**
     * 设置回调
     * @param iGcmOpenCallBack
     */
    public void setGcmOpenCallBack(IGcmOpenCallBack iGcmOpenCallBack)
    {
        mIGcmOpenCallBack = iGcmOpenCallBack;
    }

    /**
     * 获取应用名称
     * @param context
     * @return
     */
    private String getApplicationName(Context context)
    {
        PackageManager packageManager = null;
        ApplicationInfo applicationInfo = null;
        try
        {
            packageManager = context.getApplicationContext().getPackageManager();
            applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            applicationInfo = null;
        }
        // The label comes from the application context's package manager for this package.
        String applicationName =
                (String) packageManager.getApplicationLabel(applicationInfo);
        return applicationName;
    }

    /**
     * 获取 app 唯一标识
     * @return 成功返回的是一个唯一的string 字符串，失败返回的是空
     */
    public String getAppToken()
    {
        // A failed attempt returns "" and caches nothing, so the next call goes through the whole
        // lookup again.
        if (sAppToken != null)
        {
            return sAppToken;
        }

        // Source order: telephony device ID, then Wi-Fi MAC, then ANDROID_ID. Each later step runs
        // only when the earlier one gave null or "".
        String UniqueSign = null;
        TelephonyManager telephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        try
        {
            UniqueSign = telephonyManager.getDeviceId();
        }
        catch (SecurityException e)
        {
            // Android 10 and later give the device ID to no ordinary app.
        }
        if (UniqueSign == null || UniqueSign.length() <= 0)
        {
            //作为手机来说一般有imei作为唯一标识；若是一些像IPAD没有电话功能的，一般使用mac作为唯一标识；
            WifiManager wm = (WifiManager)mContext.getSystemService(Context.WIFI_SERVICE);
            WifiInfo winfo = wm.getConnectionInfo();
            String mac = winfo.getMacAddress();
            // Colons are stripped: "a1:b2:c3:d4:e5:f6" becomes "a1b2c3d4e5f6". No MAC (Wi-Fi off),
            // or the one every phone gets since Android 6, leaves ANDROID_ID to decide.
            UniqueSign = mac == null || mac.equals("02:00:00:00:00:00") ? null : mac.replace(":", "");
        }

        if (UniqueSign == null || UniqueSign.length() <=0)
        {
            //如果以上还是没有得到标识码，那只有使用”Android_ID”;
            UniqueSign = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        }

        if (UniqueSign != null && UniqueSign.length()>0)
        {
            String strAppName = getApplicationName(mContext);
            StringBuilder sb = new StringBuilder();
            // Names of 8 or more characters are cut to their first 7. Example: "MyAlarmApp"
            // becomes "MyAlarm", giving "MyAlarm/" plus the trimmed identifier. A 7-character name
            // is kept as is.
            if (strAppName.length() >= 8)
                strAppName = strAppName.substring(0,7);
            sAppToken = sb.append(strAppName).append("/").
                    append(UniqueSign.trim()).toString();
            if (LTConstants.DEBUG_MODE)
                Log.i(TAG, "本机的app token是："+ sAppToken);
            return sAppToken;
        }
        else
        {
            // 失败
            Log.e(TAG, "Failed to initialize");
            return "";
        }
    }

    public static LTGcmPush getInstance()
    {
        // The check-then-create has no locking, so it assumes calls from one thread.
        if (mInstance == null)
            mInstance = new LTGcmPush();
        return mInstance;
    }

    /**
     * 启动 GCM
     * @param context
     */
    public void start(Context context)
    {
        mContext = context;
        // Registers before starting the service, so a "registrationComplete" broadcast sent by the
        // service finds the receiver in place.
        registerReceiver();

        // Without Play Services nothing is started: the receiver stays registered, the callback is
        // never called and sGcmToken stays null.
        if (checkPlayServices()) {
            LogUtil.print2(mContext, TAG, "开始注册GCM", "开始注册GCM");
            // Start IntentService to register this application with GCM.
            Intent intent = new Intent(mContext, RegistrationIntentService.class);
            mContext.startService(intent);
        }
    }

    /**
     * Check the device to make sure it has the Google Play Services APK.
     */
    private boolean checkPlayServices() {
        if (mContext == null)
        {
            Log.e(TAG, "checkPlayServices fail, context is null");
            return false;
        }

        boolean bRet = false;
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        // Only ConnectionResult.SUCCESS makes this return true; every other code, user-resolvable
        // or not, returns false.
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(mContext);
        if (resultCode != ConnectionResult.SUCCESS) {
            LogUtil.print2(mContext, TAG, "GoogleApiAvailability 缺少Google服务", "GoogleApiAvailability 缺少Google服务");
            if (apiAvailability.isUserResolvableError(resultCode)) {
            }
        }
        else
        {
            LogUtil.print2(mContext, TAG, "GoogleApiAvailability 注册成功", "GoogleApiAvailability 注册成功");
            bRet = true;
        }
        return bRet;
    }

    private void registerReceiver()
    {
        if (mContext == null)
        {
            Log.e(TAG, "registerReceiver fail,context is null");
            return;
        }

        if (!bIsRegisterReceiver)
        {
            // Registering BroadcastReceiver
            LocalBroadcastManager.getInstance(mContext).registerReceiver(mRegistrationBroadcastReceiver,
                    new IntentFilter("registrationComplete"));
            bIsRegisterReceiver = true;
        }
    }
    /**
     * Registered with LocalBroadcastManager, so it gets only in-process broadcasts with action
     * "registrationComplete". The "sentTokenToServer" flag in the default shared preferences,
     * false when absent, decides between success and failure before any extra is read.
     */
    private BroadcastReceiver mRegistrationBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            Log.i(TAG, "mRegistrationBroadcastReceiver reciever");

            /** 注册成功 */
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            boolean sentToken = sharedPreferences
                    .getBoolean("sentTokenToServer", false);
            // With the flag true, a broadcast without "TOKEN" leaves sGcmToken and the callback
            // untouched. "Push_Data" is handled independently and only shows a toast.
            if (sentToken) {
                if (intent.hasExtra("TOKEN"))
                {
                    sGcmToken = intent.getStringExtra("TOKEN");
                    Log.i(TAG, "gcm token = "+ sGcmToken);
                    LogUtil.print2(mContext, TAG, "获取gcm token = "+ sGcmToken, "");
                    if (mIGcmOpenCallBack != null)
                        mIGcmOpenCallBack.gcmOpenCallBack(true, sGcmToken);
                }

                if (intent.hasExtra("Push_Data"))
                {
                    // Needs the extra to be an AlarmMessage; another type throws
                    // ClassCastException.
                    AlarmMessage amsg  = (AlarmMessage) intent.getExtras().get("Push_Data");
                    Log.i(TAG, "----------收到报警："+ amsg.getOrgAlarmInfo());
                    Toast.makeText(mContext, amsg.getAlarminfo(), Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(mContext, "get gcm token is null", Toast.LENGTH_SHORT).show();
                LogUtil.print2(mContext, TAG, "获取gcm token null", "获取gcm token null");
                if (mIGcmOpenCallBack != null)
                    mIGcmOpenCallBack.gcmOpenCallBack(false, "");
            }
        }
    };

    /**
     * True from the first token broadcast until stop.
     */
    public boolean IsHasToken()
    {
        return sGcmToken != null;
    }

    /**
     * 开启推送服务-多个设备
     * @param deviceBeans
     * @return
     */
    public int openPushSever(List<DeviceBean> deviceBeans, INetResponse callBack)
    {
        // Returns -1 before any change when a precondition fails. A return of 0 means the request
        // was handed to NetRequest, not that the server accepted it.
        if (mContext == null)
        {
            Log.e(TAG, "openPushSever faile,context is null");
            return -1;
        }
        if (deviceBeans == null)
        {
            Log.e(TAG, "openPushSever fail, devid is null");
            return -1;
        }
        if (sGcmToken == null)
        {
            Log.e(TAG, "openPushSever fail, appToken is null");
            return -1;
        }

        // Read before the update below, so acttype reflects the token stored before this call.
        String sOldToken = getTokenFromShared();
        // The new token is stored before the request goes out. The failure wrapper puts the old
        // value back.
        if (sOldToken.equals("") || !sGcmToken.equals(sOldToken))
        {
            updateTokenToShared(sGcmToken);
        }

        for(DeviceBean db: deviceBeans)
        {
            // Changes the caller's own beans, so after the call their flag reads "1".
            db.setFlag("1");
        }

        AlarmSetBean alarmBean = new AlarmSetBean();
        // Example: nothing stored gives "1" (add). A stored token gives "2" (update), even when it
        // equals the new token.
        if (sOldToken.equals(""))
        {
            alarmBean.acttype = "1";//AddAlarmSeverPerm;  //oldtoken ""
        }
        else
        {
            alarmBean.acttype = "2";//UpdateAlarmSeverPerm   //token!=oldtoken
        }

        alarmBean.dlist = deviceBeans;
        alarmBean.authkey = LTConstants.getCurrentSdkKey();
        alarmBean.oldtoken = "";
        alarmBean.pem = "YOUR_GCM_SERVER_KEY";
        alarmBean.plang = "1";
        alarmBean.ptype = "2";
        alarmBean.token = sGcmToken;
        // getAppToken may return "", and the request is still sent with that value.
        alarmBean.appimei = getAppToken();

        // Only the open calls wrap the callback; the close calls pass it through unchanged and
        // never touch the stored token.
        NetRequest.getInstanse().alarmSet(alarmBean, keepOldTokenOnFailure(sOldToken, callBack));

        return 0;
    }

    /**
     * 关闭推送服务-多个设备
     * @param deviceBeans
     */
    public void closePushSever(List<DeviceBean> deviceBeans, INetResponse callBack)
    {
        // Sets each bean's flag to "0", the value that marks the device as closed in this request;
        // the open methods set "1".
        for(DeviceBean db: deviceBeans)
        {
            db.setFlag("0");
        }

        AlarmSetBean alarmBean = new AlarmSetBean();
        alarmBean.acttype = "1";//AddAlarmSeverPerm
        alarmBean.dlist = deviceBeans;
        alarmBean.authkey = LTConstants.getCurrentSdkKey();
        alarmBean.oldtoken = "";
        alarmBean.pem = "YOUR_GCM_SERVER_KEY";
        alarmBean.plang = "1";
        alarmBean.ptype = "2";
        alarmBean.token = sGcmToken;
        alarmBean.appimei = getAppToken();

        // plang stays "1" unless the first device has a non-empty language. Languages of the other
        // devices are not read.
        if (deviceBeans != null && deviceBeans.size() > 0)
        {
            if (deviceBeans.get(0).language != null && !deviceBeans.get(0).language.equals(""))
                alarmBean.plang = deviceBeans.get(0).language;
        }

        NetRequest.getInstanse().alarmSet(alarmBean, callBack);
    }

    /**
     * 开启推送服务-单个设备
     * @param deviceBean
     * @return
     */
    public int openDevicePushSever(DeviceBean deviceBean, INetResponse callBack)
    {
        if (mContext == null)
        {
            Log.e(TAG, "openPushSever faile,context is null");
            return -1;
        }
        // Same checks, token storage and add-or-update choice as openPushSever, for one device
        // wrapped in a new single-item list.
        if (deviceBean == null)
        {
            Log.e(TAG, "openPushSever fail, devid is null");
            return -1;
        }
        if (sGcmToken == null)
        {
            Log.e(TAG, "openPushSever fail, appToken is null");
            return -1;
        }

        String sOldToken = getTokenFromShared();
        if (sOldToken.equals("") || !sGcmToken.equals(sOldToken))
        {
            updateTokenToShared(sGcmToken);
        }

        deviceBean.setFlag("1");
        List<DeviceBean> deviceBeans = new ArrayList<DeviceBean>();
        deviceBeans.add(deviceBean);

        AlarmSetBean alarmBean = new AlarmSetBean();
        if (sOldToken.equals(""))
        {
            alarmBean.acttype = "1";//AddAlarmSeverPerm
        }
        else
        {
            alarmBean.acttype = "2";//UpdateAlarmSeverPerm
        }

        alarmBean.dlist = deviceBeans;
        alarmBean.authkey = LTConstants.getCurrentSdkKey();
        alarmBean.oldtoken = "";
        alarmBean.pem = "YOUR_GCM_SERVER_KEY";
        alarmBean.plang = "1";
        alarmBean.ptype = "2";
        alarmBean.token = sGcmToken;
        alarmBean.appimei = getAppToken();

        NetRequest.getInstanse().alarmSet(alarmBean, keepOldTokenOnFailure(sOldToken, callBack));

        return 0;
    }

    public void closeDevicePushSever(DeviceBean deviceBean, INetResponse callBack)
    {
        deviceBean.setFlag("0");
        List<DeviceBean> dlist = new ArrayList<DeviceBean>();
        dlist.add(deviceBean);

        AlarmSetBean alarmBean = new AlarmSetBean();
        // Always "2" here, while closePushSever always sends "1".
        alarmBean.acttype = "2";//UpdateAlarmSeverPerm
        alarmBean.dlist = dlist;
        alarmBean.authkey = LTConstants.getCurrentSdkKey();
        alarmBean.oldtoken = "";
        alarmBean.pem = "YOUR_GCM_SERVER_KEY";
        alarmBean.plang = "1";
        alarmBean.ptype = "2";
        alarmBean.token = sGcmToken;
        alarmBean.appimei = getAppToken();

        // A non-empty language on the device replaces the default "1".
        if (deviceBean.language != null && !deviceBean.language.equals(""))
            alarmBean.plang = deviceBean.language;

        NetRequest.getInstanse().alarmSet(alarmBean, callBack);
    }

    /**
     * Puts the stored token back when the server did not take the registration, so that the
     * next open call adds it again (acttype "1") instead of changing one the server lacks.
     */
    private INetResponse keepOldTokenOnFailure(final String sOldToken, final INetResponse callBack)
    {
        // callBack is called on every result, so it must be non-null.
        return new INetResponse() {
            @Override
            public void onResult(int resultCode) {
                // A success keeps the new token stored, and the next open call sends acttype "2".
                if (resultCode != INetResponse.SUCCESSFUL)
                    updateTokenToShared(sOldToken);
                callBack.onResult(resultCode);
            }
        };
    }

    /*
    * 更新token
    */
    @SuppressWarnings("deprecation")
    public void updateTokenToShared(String sToken)
    {
        // The file name and the key are both "gcm_token". commit writes synchronously before
        // returning.
        SharedPreferences settings = mContext.getSharedPreferences(PREFERENCE_GCM_TOKN_NAME,
                Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(PREFERENCE_GCM_TOKN_NAME, sToken);
        editor.commit();
    }

    /*
    * 获取token
    */
    @SuppressWarnings("deprecation")
    public String getTokenFromShared()
    {
        SharedPreferences settings = mContext.getSharedPreferences(PREFERENCE_GCM_TOKN_NAME,
                Context.MODE_MULTI_PROCESS);
        // "" when nothing was stored; the open methods read "" as "never registered" and choose
        // add.
        String msg = settings.getString(PREFERENCE_GCM_TOKN_NAME, "");
        return msg;
    }

    public void stop()
    {
        // With no context, stop does nothing at all; sGcmToken is not cleared either.
        if (mContext == null)
        {
            Log.e(TAG, "stop fail,context is null");
            return;
        }

        // unregister BroadcastReceiver
        if (bIsRegisterReceiver)
        {
            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mRegistrationBroadcastReceiver);
            bIsRegisterReceiver = false;
            Log.i(TAG, "unregister brocast");
        }

        Intent intent = new Intent(mContext, RegistrationIntentService.class);
        // Stops the registration service if it is still running; the listener services are not
        // affected.
        mContext.stopService(intent);

        // After this, IsHasToken is false and the open methods return -1 until another token
        // broadcast arrives. mContext stays set.
        sGcmToken = null;
    }


}
