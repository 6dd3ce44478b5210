/*
 * Singleton facade that routes device push open and close requests to either a GCM backend or an
 * MQTT backend, chosen by nPushType, which starts as GCM. PushInit must run first, since it stores
 * the context, fetches both backend singletons and registers this object as the GCM result
 * callback. ActionStart then registers the connectivity receivers and starts GCM. Every device
 * opened through the wrapper is kept in devBeanList, so that gcmOpenCallBack can close each one on
 * the old backend and reopen it on the new one when GCM reports its outcome. mqttInfoList records
 * the IP and port pairs already handed to MQTT, so repeats are skipped.
 */
package com.jaldezo.ltpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.util.Log;
import android.widget.Toast;

import com.sydefen.LTPushSevices;
import com.sydefen.net.BeanCollections.DeviceBean;
import com.sydefen.net.INetResponse;
import com.sydefen.utils.PushItemInfo;
import com.jaldezo.ltpush.HeartbeatFixer.HeartbeatReceiver;
import com.jaldezo.ltpush.HeartbeatFixer.NetworkStateReceiver;
import com.jaldezo.ltpush.gcm.IGcmOpenCallBack;
import com.jaldezo.ltpush.gcm.LTGcmPush;

import java.util.ArrayList;
import java.util.List;

public class LTPushServiceWrapper implements IGcmOpenCallBack {
    private final static String TAG = "LTPushServiceWrapper";

    /**
     * Created on the first getSingleton call and reused after that.
     */
    private static LTPushServiceWrapper mInstance = null;
    private String sLguage = "1";
    private String sMqttToken = null;
    private LTPushSevices mLTMqttPush = null;
    private Context mContext = null;
    /**
     * IP and port pairs passed to MQTT by AddNewConnection; null until the first MQTT add, and
     * pruned by DeleteConnection.
     */
    private List<PushItemInfo> mqttInfoList = null;
    private LTGcmPush mLTGcmPush = null;
    /**
     * The app's own listener, which receives the GCM result after the wrapper has switched
     * backends.
     */
    private IGcmOpenCallBack mIGcmOpenCallBack = null;

    private static final int PUSHTYPE_GCM = 1;
    private static final int PUSHTYPE_MQTT = 2;
    /**
     * Only gcmOpenCallBack changes this: true moves it to GCM, false to MQTT.
     */
    private int nPushType = PUSHTYPE_GCM;

    /**
     * Devices opened through this wrapper; null until the first open call, and the source list for
     * moving devices between backends.
     */
    List<DeviceBean> devBeanList = null;

    private LTPushServiceWrapper() {

    }

    public static LTPushServiceWrapper getSingleton() {

        if (mInstance == null) {
            mInstance = new LTPushServiceWrapper();
        }
        return mInstance;
    }

    public void setIGcmOpenCallBack(IGcmOpenCallBack mIGcmOpenCallBack) {
        this.mIGcmOpenCallBack = mIGcmOpenCallBack;
    }

    /**
     * Sets mLTGcmPush and mLTMqttPush, which every open, close and Action method uses, so it must
     * come first. The overloads below also pass a token, or a token and language, on to MQTT.
     */
    public void PushInit(Context context) {
        this.mContext = context;
        mLTMqttPush = LTPushSevices.getSingleton();
        mLTGcmPush = LTGcmPush.getInstance();
        mLTGcmPush.setGcmOpenCallBack(this);
        mLTMqttPush.PushInit(context);
    }

    public void PushInit(Context context, String sToken) {
        this.mContext = context;
        sMqttToken = sToken;
        mLTMqttPush = LTPushSevices.getSingleton();
        mLTGcmPush = LTGcmPush.getInstance();
        mLTGcmPush.setGcmOpenCallBack(this);
        mLTMqttPush.PushInit(context, sToken);
    }

    public void PushInit(Context context, String sToken, String sLan) {
        this.mContext = context;
        sLguage = sLan;
        sMqttToken = sToken;
        mLTMqttPush = LTPushSevices.getSingleton();
        mLTGcmPush = LTGcmPush.getInstance();
        mLTGcmPush.setGcmOpenCallBack(this);
        mLTMqttPush.PushInit(context, sToken, sLan);
    }

    public LTPushServiceWrapper setDebugMode(boolean bMode) {
        LTPushSevices.getSingleton().setDebugMode(bMode);
        return this;
    }

    public LTPushServiceWrapper setUserDefinedMode(boolean bMode) {
        LTPushSevices.getSingleton().setUserDefinedMode(bMode);
        return this;
    }

    public LTPushServiceWrapper startLogSave(Context context) {
        LTPushSevices.getSingleton().startLogSave(context);
        return this;
    }

    public String getStatusMessage(Intent intent) {
        return LTPushSevices.getSingleton().getStatusMessage(intent);
    }

    /**
     * Both receivers get the same filter for connectivity changes at the highest priority. The
     * given context replaces mContext and is later used by ActionStop to unregister.
     */
    public void ActionStart(Context mContext) {
        this.mContext = mContext;
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        intentFilter.setPriority(Integer.MAX_VALUE);
        this.mContext.registerReceiver(netWorkStateReceiver, intentFilter);
        this.mContext.registerReceiver(heartbeatReceiver, intentFilter);
        mLTGcmPush.start(mContext);
    }

    /**
     * Unregisters through the stored mContext, not the parameter. It must follow ActionStart on
     * this wrapper, because Android's unregisterReceiver throws IllegalArgumentException for a
     * receiver that is not registered.
     */
    public void ActionStop(Context mContext) {
        this.mContext.unregisterReceiver(netWorkStateReceiver);
        this.mContext.unregisterReceiver(heartbeatReceiver);
        mLTGcmPush.stop();
    }

    /**
     * Sends the list to the current backend and shows a toast naming it. Afterwards every device
     * is appended to devBeanList with no devno check.
     */
    public void openPushSever(List<DeviceBean> list, final INetResponse mInetResponse) {
        if (nPushType == PUSHTYPE_MQTT) {
            mLTMqttPush.openPushSever(list, mInetResponse);
            Toast.makeText(mContext, "open mqtt", Toast.LENGTH_SHORT).show();
        } else if (nPushType == PUSHTYPE_GCM) {
            mLTGcmPush.openPushSever(list, mInetResponse);
            Toast.makeText(mContext, "open gcm", Toast.LENGTH_SHORT).show();
        }


        if (devBeanList == null) {
            devBeanList = new ArrayList<DeviceBean>();
        }
        // list must be non-null here.
        for (DeviceBean device : list) {
            devBeanList.add(device);
        }


    }

    public void closePushSever(List<DeviceBean> list, final INetResponse mInetResponse) {

        if (nPushType == PUSHTYPE_GCM) {
            mLTGcmPush.closePushSever(list, mInetResponse);
        } else if (nPushType == PUSHTYPE_MQTT) {
            mLTMqttPush.closePushSever(list, mInetResponse);
        }

        if (devBeanList != null) {
            // For each tracked entry, any devno match in list removes it. For example, tracked
            // [A,B,C] with list [A,C]: A is removed, i drops back to 0, B is kept, then C is
            // removed, leaving [B].
            for (int i = 0; i < devBeanList.size(); i++) {
                for (DeviceBean device : list) {
                    if (devBeanList.get(i).devno.equals(device.devno)) {
                        devBeanList.remove(i);
                        // re-check the element that moved into this slot
                        i--;
                        break;
                    }
                }
            }
        }
    }

    /**
     * Replaces the tracked entry with the same devno, or adds a new one, so the device ends up
     * last in devBeanList.
     */
    public void openDevicePushSever(DeviceBean endDeviceInfo, final INetResponse mInetResponse) {

        if (nPushType == PUSHTYPE_MQTT) {
            mLTMqttPush.openDevicePushSever(endDeviceInfo, mInetResponse);
            Toast.makeText(mContext, "open mqtt", Toast.LENGTH_SHORT).show();
        } else if (nPushType == PUSHTYPE_GCM) {
            mLTGcmPush.openDevicePushSever(endDeviceInfo, mInetResponse);
            Toast.makeText(mContext, "open gcm", Toast.LENGTH_SHORT).show();
        }

        if (devBeanList == null) {
            devBeanList = new ArrayList<DeviceBean>();
        }
        // Stops at the first match, so only one old entry is removed before the append.
        for (int i = 0; i < devBeanList.size(); i++) {
            if (devBeanList.get(i).devno.equals(endDeviceInfo.devno)) {
                devBeanList.remove(i);
                break;
            }
        }
        devBeanList.add(endDeviceInfo);
    }


    public void closeDevicePushSever(DeviceBean endDeviceInfo, final INetResponse mInetResponse) {

        if (nPushType == PUSHTYPE_MQTT) {
            mLTMqttPush.closeDevicePushSever(endDeviceInfo, mInetResponse);
        } else if (nPushType == PUSHTYPE_GCM) {
            mLTGcmPush.closeDevicePushSever(endDeviceInfo, mInetResponse);
        }

        // Removes every entry with a matching devno, as openPushSever may have added it twice.
        if (devBeanList != null) {
            // Stepping i back after each removal checks the shifted element too. For example,
            // [A,A,B] with devno A becomes [B].
            for (int i = 0; i < devBeanList.size(); i++) {
                if (devBeanList.get(i).devno.equals(endDeviceInfo.devno)) {
                    devBeanList.remove(i);
                    i--;
                }
            }
        }
    }

    /**
     * MQTT mode only: returns early when the IP and port pair is already recorded, otherwise
     * connects and records it with an empty device id. GCM mode only makes sure mLTGcmPush is set,
     * and records nothing.
     */
    public void AddNewConnection(String sPushIp, int nPushPort) {

        if (nPushType == PUSHTYPE_MQTT) {
            if (mqttInfoList == null) {
                mqttInfoList = new ArrayList<PushItemInfo>();
            }
            for (int i = 0; i < mqttInfoList.size(); i++) {
                if ((mqttInfoList.get(i).getPushIp().equals(sPushIp))
                        && (mqttInfoList.get(i).getPushPort() == nPushPort)) {
                    return;
                }
            }
            PushItemInfo mPushItemInfo = new PushItemInfo();
            mPushItemInfo.setDevId("");
            mPushItemInfo.setPushIp(sPushIp);
            mPushItemInfo.setPushPort(nPushPort);
            // getSingleton is static, so calling it through the null field does not throw; the
            // same holds for getInstance below.
            if (mLTMqttPush == null)
                mLTMqttPush = mLTMqttPush.getSingleton();

            mLTMqttPush.AddNewConnection(sPushIp, nPushPort);

            mqttInfoList.add(mPushItemInfo);
        } else if (nPushType == PUSHTYPE_GCM) {
            if (mLTGcmPush == null)
                mLTGcmPush = mLTGcmPush.getInstance();
        }


    }

    /**
     * Always goes to MQTT whatever nPushType is, and drops the IP and port pair from mqttInfoList,
     * so that a later AddNewConnection with them connects again.
     */
    public void DeleteConnection(String sPushIp, int nPushPort) {
        // Needs PushInit first, since mLTMqttPush is used without a null check.
        mLTMqttPush.DeleteConnection(sPushIp, nPushPort);
        if (mqttInfoList != null)
            mqttInfoList.removeIf(info -> info.getPushIp().equals(sPushIp) && info.getPushPort() == nPushPort);
    }

    /**
     * Created with the wrapper, registered in ActionStart and unregistered in ActionStop.
     */
    NetworkStateReceiver netWorkStateReceiver = new NetworkStateReceiver();
    HeartbeatReceiver heartbeatReceiver = new HeartbeatReceiver();

    // Starts GCM push when the reported country is not China
    private BroadcastReceiver switchStrategyReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            // Intents without the country code extra are ignored.
            if (intent.hasExtra(CheckIPNetwork.COUNTRY_CODE)) {
                String countryCode = intent
                        .getStringExtra(CheckIPNetwork.COUNTRY_CODE);
                // The match ignores case, and a null code counts as not CN, because
                // equalsIgnoreCase(null) returns false, so GCM starts.
                if (!("CN".equalsIgnoreCase(countryCode))) {

                    mLTGcmPush.start(mContext);

                }


            }
        }
    };

    /**
     * Called by LTGcmPush with the open result. True stops MQTT, switches to GCM and moves each
     * tracked device from MQTT to GCM. False switches to MQTT and moves each device the other way.
     * The per-device results are only logged, and the app callback runs once all requests have
     * been issued.
     */
    @Override
    public void gcmOpenCallBack(boolean bIsOpenSever, String sGcmToken) {
        if (bIsOpenSever) {
            mLTMqttPush.ActionStop(mContext);
            nPushType = PUSHTYPE_GCM;
            Log.i(TAG, "----- start gcm ,and stop all mqtt");

            if (devBeanList != null) {
                for (int i = 0; i < devBeanList.size(); i++) {
                    // Copied into a final local so both anonymous callbacks can log the device.
                    final String sDevId = devBeanList.get(i).devno;
                    mLTMqttPush.closeDevicePushSever(devBeanList.get(i), new INetResponse() {
                        @Override
                        public void onResult(int resultCode) {
                            Log.i(TAG, "mqtt,close ,device = " + sDevId + ",result = " + resultCode);
                        }
                    });
                    LTGcmPush.getInstance().openDevicePushSever(devBeanList.get(i), new INetResponse() {
                        @Override
                        public void onResult(int resultCode) {
                            Log.i(TAG, "gcm,open ,device = " + sDevId + ",result = " + resultCode);
                        }
                    });
                }
            }
        } else {
            nPushType = PUSHTYPE_MQTT;
            Log.i(TAG, "----- gcm token is null ,open mqtt");
            if (devBeanList != null) {
                for (int i = 0; i < devBeanList.size(); i++) {
                    final String sDevId = devBeanList.get(i).devno;
                    LTGcmPush.getInstance().closeDevicePushSever(devBeanList.get(i), new INetResponse() {
                        @Override
                        public void onResult(int resultCode) {
                            Log.i(TAG, "gcm,close ,device = " + sDevId + ",result = " + resultCode);
                        }
                    });
                    mLTMqttPush.openDevicePushSever(devBeanList.get(i), new INetResponse() {
                        @Override
                        public void onResult(int resultCode) {
                            Log.i(TAG, "mqtt,open ,device = " + sDevId + ",result = " + resultCode);
                        }
                    });
                }
            }
        }

        // Null unless setIGcmOpenCallBack was called, in which case the app just gets no forward.
        if (mIGcmOpenCallBack != null) {
            mIGcmOpenCallBack.gcmOpenCallBack(bIsOpenSever, sGcmToken);
        }
    }
}
