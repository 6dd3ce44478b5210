/*
 * Keeps one MQTT alarm client connected per push server stored in preferences as "host:port"
 * strings, and turns each client's messages into broadcasts to this app's own package. Start, stop
 * and keep-alive requests arrive as service intents; onStartCommand passes them through super to
 * onStart. The first start only registers a connectivity receiver. That receiver's broadcast
 * checks the network, optionally with a shell ping, and then connect() creates the clients, arms a
 * two-minute repeating alarm and persists is_started. Each alarm tick comes back as
 * ACTION_KEEPALIVE, creates any missing clients and sends keep-alives, while add and delete
 * broadcasts change the client list at runtime.
 */
package com.sydefen.service;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.sydefen.LTConstants;
import com.sydefen.utils.LogUtil;
import com.sydefen.utils.PreferenceUtil;
import com.sydefen.utils.ThreadPoolUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Most methods that touch the client list are synchronized on the service instance, so work queued
 * on pool threads and broadcasts handled on the main thread take turns on it.
 */
public class PushServices extends Service {
    public static final String TAG = "PushService";
    /**
     * Intent actions set by the static helpers below and matched by the switch in onStart; the
     * alarm built by startKeepAlives uses ACTION_KEEPALIVE too.
     */
    private static final String ACTION_STOP = "GoLk_STOP";
    public static final String ACTION_START = "GoLk_START";
    private static final String ACTION_KEEPALIVE = "GoLk_KEEP_ALIVE";
    /**
     * 1000 * 60 * 2 = 120000 ms, two minutes; used both as the delay before the first keep-alive
     * alarm and as its repeat period.
     */
    private static final long KEEP_ALIVE_INTERVAL = 1000 * 60 * 2;
    /**
     * Values for the CONNECT_STATUS extra of sendConnectBroadcast; onCreate, onStart and
     * stopService send CREATE, START and STOP.
     */
    private static final String STATUS_START = "SERVICE_START";
    private static final String STATUS_DISCONNECTED = "STATUS_DISCONNECTED";
    private static final String STATUS_CONNECTED = "STATUS_CONNECTED";
    private static final String STATUS_STOP = "STATUS_STOP";
    private static final String STATUS_PING = "STATUS_PING";
    private static final String STATUS_CREATE = "STATUS_CREATE";
    /**
     * Rebuilt and posted again on every onStartCommand.
     */
    private Notification note;
    /**
     * APP_NAME and phoneImei are read from preferences in onCreate and handed to every client; an
     * empty IMEI makes connect and addConnect return before creating anything.
     */
    private String APP_NAME;
    private String phoneImei;
    /**
     * Copy-on-write, so each for-each loop walks a snapshot: removing inside the loop in keepAlive
     * throws no ConcurrentModificationException, and clients added during a loop are not seen by
     * that loop.
     */
    private CopyOnWriteArrayList<MqttAlarmClient> mConnectionList;
    /**
     * In-memory copy of the persisted is_started flag, written only through setServiceStatus;
     * start() and stopService branch on it.
     */
    private boolean mStarted;
    /**
     * Reloaded from the url_list preference on every createMQTTClents call, so edits to that
     * preference take effect on the next start, add or keep-alive tick.
     */
    public Set<String> pushURLList;

    /**
     * Both actions go out with setPackage(getPackageName()), so only this app receives them: NAME
     * carries a Push_Data AlarmMessage, STATUS carries either LOG_STATUS or CONNECT_STATUS.
     */
    public static final String BD_ACTION_NAME = "com.sydefen.service.GPushServices";
    public static final String BD_ACTION_STATUS = "com.sydefen.service.GPushStatus";

    /**
     * Static, so it can be set before the service exists; it is called on every onStart.
     */
    private static ServiceStatusListener statusListener;
    public static final String PUSHSERVICE_BROCAST_ADD_NEW_PUSH = "pushservice.brocast.addnewpush"; // 添加元素的广播
    public static final String PUSHSERVICE_BROCAST_DEL_PUSH = "pushservice.brocast.delpush"; // 删除元素的广播
    public static final String PUSHSERVICE_BROCAST_LOOK_LOGSERVICE = "pushservice.brocast.lookLogService"; // 启动LogService广播
    public static final String PUSHSERVICE_BROCAST_LOOK_PUSHSERVICE = "pushservice.brocast.lookPushService"; // 启动PushService广播

    /**
     * Set true only by ACTION_STOP, and reset by onCreate and every onStart; onDestroy sends the
     * look-push-service broadcast only while it is false.
     */
    private boolean bIsCloseService = false;
    /**
     * Lets start() register mNetworkChanged at most once and onDestroy unregister it only if
     * registered, since unregisterReceiver throws IllegalArgumentException for a receiver that is
     * not registered.
     */
    private boolean bIsNetBrocastRegister = false;

    /**
     * Callback run at the top of every onStart, before the intent's action is checked, so it also
     * fires for null intents.
     */
    public interface ServiceStatusListener {
        public void onStart(Context context);
    }

    //定义的一个广播接收者当数据改变时来接收广播数据
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Both actions carry a "host:port" extra split on ':' into host at [0] and port at
            // [1]; "host:1883" gives host and 1883. A value with no colon throws
            // ArrayIndexOutOfBoundsException and a non-numeric port NumberFormatException here on
            // the main thread.
            if (intent.getAction().equals(PUSHSERVICE_BROCAST_ADD_NEW_PUSH)) {
                // 如果是添加元素的广播
                String sPuskKey = intent.getExtras().getString("addpushkey");
                String arrPushInfo[] = sPuskKey.split(":");
                String sPushIp = arrPushInfo[0];
                int nPushPort = Integer.parseInt(arrPushInfo[1]);
                // addConnect does not connect to these values; it rereads url_list, so the sender
                // must store the new address in that preference before broadcasting.
                addConnect(sPushIp, nPushPort);
            } else if (intent.getAction().equals(PUSHSERVICE_BROCAST_DEL_PUSH)) {
                // 如果是删除元素的广播
                String sPuskKey = intent.getExtras().getString("delpushkey");
                String arrPushInfo[] = sPuskKey.split(":");
                String sPushIp = arrPushInfo[0];
                int nPushPort = Integer.parseInt(arrPushInfo[1]);
                // Only the live client is removed; url_list is not edited here, so the next
                // keep-alive tick recreates a client for any address still stored there.
                deleteConnect(sPushIp, nPushPort);
            }
        }
    };

    /**
     * Becomes true after the first mNetworkChanged broadcast of any action; until then addConnect
     * only logs and creates nothing.
     */
    private boolean NetworkIsInit = false;
    private BroadcastReceiver mNetworkChanged = new BroadcastReceiver() {
        // Same string as ConnectivityManager.CONNECTIVITY_ACTION, the filter start() registers
        // with.
        public static final String netACTION = "android.net.conn.CONNECTIVITY_CHANGE";

        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtil.print(PushServices.this, TAG, "收到网络状态广播", "Network status change...");
            if (intent.getAction().equals(netACTION)) {
                LogUtil.print(PushServices.this, TAG, "▲ 网络状态改变", "Network status change...");
                // onReceive runs on the main thread, and ping blocks until the child process ends
                // (up to its 40-second deadline), so the check runs on a pool thread.
                ThreadPoolUtil.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        // Every change first destroys all clients, so connect() rebuilds the list
                        // from scratch for the new network rather than reusing sockets from the
                        // old one.
                        stopAllMqtt();
                        // With a network but a failed ping, only the alarm is armed: mStarted
                        // stays false, and later keepAlive ticks create the clients once a ping
                        // passes. With no network at all, a ping is still tried; if it fails,
                        // nothing is armed and the next connectivity broadcast must retry.
                        if (isConnected(context) != NetState.NET_NO) {
                            if (LTConstants.NEED_PING) {
                                LogUtil.print(PushServices.this, TAG, "网络有连接,外网检测中...", "Connectivity changed: connected");
                                if (ping()) {
                                    LogUtil.print(PushServices.this, TAG, "外网连接正常...", "Internet access...");
                                    connect();
                                } else {
                                    LogUtil.print(PushServices.this, TAG, "▲ 外网无法访问,请检查网络.", "Internet can not access...");
                                    startKeepAlives();
                                }
                            } else {
                                connect();
                            }
                        } else {
                            LogUtil.print(PushServices.this, TAG, "▲ 无网络状态,进行ping测试.", "Connectivity changed: disconnected");
                            if (ping()) {
                                LogUtil.print(PushServices.this, TAG, "ping结果正常，可以连接网络", "network connected...");
                                connect();
                            } else {
                                LogUtil.print(PushServices.this, TAG, "ping结果异常，网络无连接", "network disconnected...");
                            }
                        }
                    }
                });
            }
            // Set as soon as the broadcast arrives, while the reconnect may still be queued, so
            // addConnect can run before the first connect() finishes.
            NetworkIsInit = true;
        }
    };

    //启动Service所起的广播
    private BroadcastReceiver mLookOtherReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Registered with RECEIVER_NOT_EXPORTED, so only broadcasts from this app start
            // LogService here.
            if (intent.getAction().equals(PUSHSERVICE_BROCAST_LOOK_LOGSERVICE)) {
                Intent stateService = new Intent(context, LogService.class);
                context.startService(stateService);
            }
        }
    };

    // Static method to start the service
    public static void actionStart(Context ctx) {
        // A null context is ignored. Otherwise the intent reaches onStartCommand, which posts the
        // foreground notification and, through super, calls onStart, which calls start().
        if (ctx != null) {
            Intent i = new Intent(ctx, PushServices.class);
            i.setAction(ACTION_START);
            ctx.startService(i);
            Log.v(TAG, "PushService actionStart");
        }
    }

    // Static method to stop the service
    public static void actionStop(Context ctx) {
        // Goes through startService rather than stopService so onStart can set bIsCloseService
        // before stopSelf; onDestroy then sees the flag and skips the look-push-service broadcast.
        if (ctx != null) {
            Intent i = new Intent(ctx, PushServices.class);
            i.setAction(ACTION_STOP);
            ctx.startService(i);
        }
    }

    // Static method to send a keep alive message
    public static void actionPing(Context ctx) {
        // Same path the repeating alarm uses; it ends in keepAlive.
        if (ctx != null) {
            Intent i = new Intent(ctx, PushServices.class);
            i.setAction(ACTION_KEEPALIVE);
            ctx.startService(i);
        }
    }

    /**
     * Preferences are loaded and the list allocated before handleCrashedService, because the
     * runnable it queues calls stopAllMqtt and start(), which read them. The add/delete receiver
     * is registered afterwards.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        LogUtil.print(this, TAG, "onCreate...", "onCreate...");
        LogUtil.print(this, TAG, "开始创建push service...", "Start Creating Push service...");

        bIsCloseService = false;
        sendConnectBroadcast(STATUS_CREATE);

        APP_NAME = PreferenceUtil.getString(this, "app_name", "");
        phoneImei = PreferenceUtil.getString(this, "phone_imei", "");
        pushURLList = PreferenceUtil.getSetList(this,
                "url_list", new HashSet<String>());
        mConnectionList = new CopyOnWriteArrayList<MqttAlarmClient>();

        // If the last run persisted is_started and never cleared it, this queues a restart on a
        // pool thread.
        handleCrashedService();
        // Register mBroadcastReceiver to receive Broadcast
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(PUSHSERVICE_BROCAST_ADD_NEW_PUSH);
        intentFilter.addAction(PUSHSERVICE_BROCAST_DEL_PUSH);
        // RECEIVER_NOT_EXPORTED keeps add/delete broadcasts from other apps out of this receiver.
        registerReceiver(mBroadcastReceiver, intentFilter, RECEIVER_NOT_EXPORTED);

        //监听LogService启动广播事件
        IntentFilter lookOtherFilter = new IntentFilter();
        lookOtherFilter.addAction(PUSHSERVICE_BROCAST_LOOK_LOGSERVICE);
        registerReceiver(mLookOtherReceiver, lookOtherFilter, RECEIVER_NOT_EXPORTED);
    }

    /**
     * Receivers are unregistered before teardown so no add/delete or network broadcast rebuilds
     * clients meanwhile. stopService clears is_started, so the next onCreate does not treat this
     * exit as a crash.
     */
    @Override
    public void onDestroy() {
        LogUtil.print(this, TAG, "onDestroy...", "onDestroy...");
        LogUtil.print(this, TAG, "开始销毁 Push service...", "Service destroyed (started=" + mStarted + ")");
        // Unregister the Broadcast
        unregisterReceiver(mBroadcastReceiver);
        unregisterReceiver(mLookOtherReceiver);
        if (bIsNetBrocastRegister) {
            unregisterReceiver(mNetworkChanged);
            bIsNetBrocastRegister = false;
        }
        stopService();

        if (!bIsCloseService) {
            // 尝试启动另外一个service
            Intent mIntent = new Intent(PUSHSERVICE_BROCAST_LOOK_PUSHSERVICE);
            // The intent has no package set, so any receiver registered for this action may get
            // it.
            sendBroadcast(mIntent);
        }
    }

    /**
     * Legacy callback, reached through super.onStartCommand. Intents with a null or unknown action
     * still reset bIsCloseService, send STATUS_START and notify the listener, then fall through
     * the switch without doing anything else.
     */
    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        bIsCloseService = false;
        LogUtil.print(this, TAG, "onStart...", "onStart...");
        sendConnectBroadcast(STATUS_START);
        if (statusListener != null) {
            statusListener.onStart(this);
        }
        if (intent == null || intent.getAction() == null)
            return;
        String action = intent.getAction();
        switch (action) {
            case ACTION_STOP:
                bIsCloseService = true;
                stopSelf();
                break;
            case ACTION_START:
                start();
                break;
            case ACTION_KEEPALIVE:
                keepAlive();
                break;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        LogUtil.print(this, TAG, "onBind...", "onBind...");
        return null;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        LogUtil.print(this, TAG, "onUnbind...", "onUnbind...");
        return super.onUnbind(intent);
    }

    /**
     * Posts the notification on every start command under the fixed id 8888, so repeated starts
     * replace one notification. The super call then runs onStart, which dispatches the action.
     * START_REDELIVER_INTENT asks the system to restart the service and redeliver its intent after
     * the process is killed.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtil.print(this, TAG, "onStartCommand...", "onStartCommand...");
        Log.i(TAG, "进入onStartCommand方法，intent=" + intent + "，flags=" + flags + ",startId=" + startId);
        note = new Notification(0, "Waiting for message", System.currentTimeMillis());
        // FLAG_INSISTENT makes the notification's sound repeat until it is cancelled or the
        // notification window is opened.
        note.flags |= Notification.FLAG_INSISTENT;
        startForeground(8888, note);
        super.onStartCommand(intent, flags, startId);
        return Service.START_REDELIVER_INTENT;
    }

    // 判断当前前台应用是否为其他应用
    private boolean isApplicationBroughtToBackground() {
        // Looks only at the single top task: returns true when its top activity belongs to another
        // package, and false when it belongs to this app or the list is empty.
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        if (!tasks.isEmpty()) {
            ComponentName topActivity = tasks.get(0).topActivity;
            Log.d(TAG, "topActivity.getPackageName() = " + topActivity.getPackageName());
            if (!topActivity.getPackageName().equals(getPackageName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * A true is_started at create time means connect() succeeded in an earlier run and neither
     * stopService nor this method cleared it. The runnable clears the flag, destroys clients (the
     * new list is still empty), cancels any leftover alarm, then calls start(). With mStarted
     * false, that only registers the network receiver, so reconnecting waits for its broadcast.
     */
    private void handleCrashedService() {
        LogUtil.print(this, TAG, "进入handleCrashedService()", "on handleCrashedService...");
        if (getServiceStatues() == true) {
            LogUtil.print(this, TAG, "Service被异常关闭，重新启动...", "Service crashed restart...");
            ThreadPoolUtil.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    setServiceStatus(false);
                    stopAllMqtt();
                    stopKeepAlives();
                    start();
                }
            });
        }
    }

    /**
     * Defaults to false when the key has never been written.
     */
    private boolean getServiceStatues() {
        boolean serviceIsrun = PreferenceUtil.getBoolean(this, "is_started", false);
        LogUtil.print(this, TAG, "获取service状态:" + serviceIsrun, "get service status" + serviceIsrun);
        return serviceIsrun;
    }

    /**
     * Keeps the field and the preference in step; the write result is only logged.
     */
    private void setServiceStatus(boolean started) {
        mStarted = started;
        boolean result = PreferenceUtil.putBoolean(this, "is_started", started);
        LogUtil.print(this, TAG, "设置service状态:" + started + ",设置结果：" + result, "set service status" + started);
    }

    /**
     * When already started, a repeated START only adds clients for addresses without one (create
     * time 0) and keeps the rest. Otherwise it registers the connectivity receiver once, and
     * connecting waits for that receiver's broadcast.
     */
    private synchronized void start() {
        LogUtil.print(this, TAG, "开始start service...", "start service...");
        if (mStarted) {
            LogUtil.print(this, TAG, "service 已经在运行", "Attempt to start service that is already active");
            createMQTTClents(APP_NAME, phoneImei,0);
        } else {
            // Establish an MQTT connection
            if (!bIsNetBrocastRegister) {
                registerReceiver(mNetworkChanged, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
                bIsNetBrocastRegister = true;
            }
        }
    }

    /**
     * STATUS_STOP is broadcast first. When started, the flag is cleared and the alarm cancelled
     * right away, but clients are destroyed on a pool thread, so onDestroy can return before they
     * are closed.
     */
    private synchronized void stopService() {
        sendConnectBroadcast(STATUS_STOP);
        LogUtil.print(this, TAG, "开始关闭 service...", "stop service...");
        if (!mStarted) {
            Log.w(TAG, "Attempt to stop connection not active.");
            // A failed ping after a network change sets the keep-alive alarm but not mStarted.
            stopKeepAlives();
        } else {
            setServiceStatus(false);
            stopKeepAlives();
            ThreadPoolUtil.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    stopAllMqtt();
                    if (pushURLList != null) {
                    }
                }
            });
        }
    }

    /**
     * Destroys every non-null client, then clears the list. Being synchronized, it cannot
     * interleave with createMQTTClents adding to the list on another thread.
     */
    private synchronized void stopAllMqtt() {
        if (mConnectionList == null) {
            LogUtil.print(this, TAG, "mConnectionList为 null", "mConnectionList is null");
        } else {
            if (mConnectionList.size() > 0) {
                LogUtil.print(this, TAG, "开始销毁所有mqtt对象...", "destroy all mqtt");
                for (MqttAlarmClient mConnection : mConnectionList) {
                    if (mConnection != null)
                        mConnection.destoryMqtt();
                }
                mConnectionList.clear();
            } else {
                LogUtil.print(this, TAG, "已连接的mqtt对象数量为0，不需要关闭", "mConnectionList size is 0");
            }
        }
    }

    /**
     * timesTamp encodes the caller: 0 is connect() or start(), 1 is addConnect, and any other
     * value is a keepAlive timestamp. It changes only the log wording and becomes each new
     * client's create time. Clients are created only for addresses lacking one and are never
     * destroyed here, so clients for addresses dropped from url_list stay until deleteConnect or
     * stopAllMqtt.
     */
    private synchronized void createMQTTClents(String appName, String imei,long timesTamp) {
        if(timesTamp == 0){
            LogUtil.print(this, TAG, "初次启动，开始创建所有Mqtt Client对象", "start create mqtt client");
        }else if(timesTamp == 1){
            LogUtil.print(this, TAG, "添加新的地址，开始创建Mqtt Client对象", "start create mqtt client");
        }else{
            LogUtil.print(this, TAG, "心跳检测是否有Mqtt Client对象未被创建", "start create mqtt client");
        }
        pushURLList = PreferenceUtil.getSetList(this,
                "url_list", new HashSet<String>());
        // In V1 builds the stored list is ignored and replaced with a synchronized set holding the
        // single custom URL.
        if (LTConstants.IsVersionV1()) {
            if (LTConstants.DEBUG_MODE)
                Log.i(TAG, "这是定制的SDK");
            pushURLList = null;
            pushURLList = Collections.synchronizedSet(new HashSet<String>());
            pushURLList.add(LTConstants.getCustomizePushUrl());
        }
        // Null or empty lists create nothing and only log; callers such as connect() still arm the
        // alarm and set is_started.
        if (pushURLList == null) {
            LogUtil.print(this, TAG, "▲ PUSH URL sharedpreferences为null,无法连接", "PushURLList is null");
        } else if (pushURLList.size() <= 0) {
            LogUtil.print(this, TAG, "▲PUSH URL长度为0，无法连接", "PushURLList size is 0");
        } else {
            LogUtil.print(this, TAG, "push地址的个数为：" + pushURLList.size(), "Push Address count is：" + pushURLList.size());
            for (String s : pushURLList) {
                // Same "host:port" parsing as the broadcast receiver; a malformed entry throws and
                // ends the loop, keeping the clients already added for earlier entries.
                String arrPushInfo[] = s.split(":");
                String sPushIp = arrPushInfo[0];
                int nPushPort = Integer.parseInt(arrPushInfo[1]);
                if(timesTamp == 0 || timesTamp == 1)
                {
                    LogUtil.print(this, TAG, "开始连接到：" + sPushIp + ":" + nPushPort, "start connect to ：" + sPushIp + ":" + nPushPort);
                }else{
                    LogUtil.print(this, TAG, "检测地址：" + sPushIp + ":" + nPushPort+"是否已存在连接", "check address ：" + sPushIp + ":" + nPushPort);
                }
                // Skips any address an existing client reports as matching, so repeated calls from
                // start, add and every tick do not create duplicate clients.
                if (!clientExist(sPushIp, nPushPort)) {
                    if(timesTamp == 1 || timesTamp == 0){

                    }else{
                        LogUtil.print(this, TAG, "存在" + sPushIp + ":" + nPushPort+ "未连接，开始连接", sPushIp + ":" + nPushPort+" didn't connected");
                    }
                    MqttAlarmClient mClient = createMqttClent(sPushIp, nPushPort,timesTamp);
                    mConnectionList.add(mClient);
                } else {
                    if(timesTamp == 0 || timesTamp == 1){
                        LogUtil.print(this, TAG, sPushIp + ":" + nPushPort + " 连接已经存在，不需要再次重连", sPushIp + ":" + nPushPort+" already connected");
                    }else{
                        LogUtil.print(this, TAG, sPushIp + ":" + nPushPort + " 连接已经存在", sPushIp + ":" + nPushPort+" already connected");
                    }
                }
            }
        }
    }

    /**
     * Messages are routed by their brackets: a leading "[" goes to the 433 parser; otherwise a
     * trailing "]" goes to the device parser; anything else is a prompt. getNetworkStatus
     * delegates to isNetworkAvailable, which may block on a ping.
     */
    private MqttAlarmClient createMqttClent(String host, int port,long timesTamp) {
        MqttAlarmClient mClient = new MqttAlarmClient(host, port,
                APP_NAME, phoneImei, this, new MqttAlarmClient.ClientCallBack() {
            @Override
            public void showMessage(String message) {
                LogUtil.print(PushServices.this, TAG, "-------------收到报警------------\n\n原始报警数据:" + message, "receive alarm message:" + message + "\n");
                if (message.startsWith("[")) {
                    show433Notification(message);
                } else if (message.endsWith("]")) {
                    showDeviceNotification(message);
                } else {
                    showPromptNotification(message);
                }
            }

            @Override
            public boolean getNetworkStatus() {
                return isNetworkAvailable();
            }
        });
        mClient.setCreateTime(timesTamp);
        return mClient;
    }

    /**
     * Requires a non-empty IMEI, a first network broadcast (NetworkIsInit), an available network
     * and, when NEED_PING is set, a passing ping; only then does it rebuild missing clients from
     * url_list with create time 1.
     */
    private synchronized void addConnect(final String sPushIp, final int nPushPort) {
        LogUtil.print(this, TAG, "添加了新的push服务器地址，开始连接...", "add new push address,start connect...");
        if (this.phoneImei.length() <= 0) {
            Log.w(TAG, "Device imei not found.");
            return;
        }
        ThreadPoolUtil.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                if (NetworkIsInit) {
                    if (!isNetworkAvailable()) {
                        LogUtil.print(PushServices.this, TAG, "网络未连接，请检查网络...", "no network connect...");
                    } else if (LTConstants.NEED_PING && !ping()) {
                        LogUtil.print(PushServices.this, TAG, "外网无法访问，添加连接失败...", "Network unreachable...");
                    } else {
                        createMQTTClents(APP_NAME, phoneImei,1);
                    }
                } else {
                    LogUtil.print(PushServices.this, TAG, "网络没有初始化检测", "network not init...");
                }
            }
        });
    }

    /**
     * Rejects a null or empty host and ports below 1. Otherwise it destroys and removes the first
     * client reporting a match. With no match it changes nothing, but still prints both closing
     * log lines.
     */
    public synchronized void deleteConnect(String sPushIp, int nPushPort) {
        LogUtil.print(this, TAG, "删除push连接...", "delete connect...");
        if (sPushIp == null || sPushIp.equals("") || nPushPort < 1) {
            LogUtil.print(this, TAG, "需要删除的连接非法...", "sPushIp = " + sPushIp + ",nPushPort = " + nPushPort);
            return;
        }
        int size = mConnectionList.size();
        for (int index = 0; index < size; index++) {
            MqttAlarmClient client = mConnectionList.get(index);
            if (client.clientExist(sPushIp, nPushPort)) {
                if (client != null) {
                    LogUtil.print(this, TAG, "开始删除...", "start delete connect...");
                    client.destoryMqtt();
                    // Removal by index is followed at once by break, so the size captured before
                    // the loop is never used against the shortened list.
                    mConnectionList.remove(index);
                    break;
                }
            }
        }
        LogUtil.print(this, TAG, "清除内存数据...", "clean connect...");
        LogUtil.print(this, TAG, "删除成功...", "delete succeed...");
    }

    /**
     * The only caller of setServiceStatus(true): clients are created, the alarm armed and
     * is_started persisted, so crash detection in onCreate and teardown in stopService both depend
     * on reaching this point.
     */
    private synchronized void connect() {
        LogUtil.print(this, TAG, "开始进行连接...", "start connect...");
        if (phoneImei.length() <= 0) {
            Log.w(TAG, "Device imei not found.");
            return;
        }
        createMQTTClents(APP_NAME, phoneImei,0);
        startKeepAlives();
        setServiceStatus(true);
    }

    /**
     * Counts are logged on the calling thread, and the checks run on a pool thread. With no
     * network, or with a failed ping when NEED_PING is set, all clients are destroyed and rebuilt
     * on a later tick. Otherwise null entries are purged, missing clients are created, and every
     * client older than this pass gets a keep-alive.
     */
    private synchronized void keepAlive() {
        LogUtil.print(this, TAG, "周期检测心跳...", "Heart beat...");
        LogUtil.print(this, TAG, "已连接的Mqtt对象个数为："+ mConnectionList.size(),"Mqtt client count is :"+mConnectionList.size());
        int i;
        if (pushURLList == null) {
            i = 0;
        } else {
            i = pushURLList.size();
        }
        LogUtil.print(this, TAG, "Push地址长度为:" + i, "Push URL List size :" + i);
        LogUtil.print(this, TAG, "进行网络检测...", "network test...");
        ThreadPoolUtil.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                if (!isNetworkAvailable()) {
                    LogUtil.print(PushServices.this, TAG, "网络未连接，请检查网络...", "no network access...");
                    stopAllMqtt();
                } else {
                    LogUtil.print(PushServices.this, TAG, "网络有连接...", "network connected...");
                    if (LTConstants.NEED_PING) {
                        if (!ping()) {
                            LogUtil.print(PushServices.this, TAG, "外网无法访问，请检查网络...", "The external network can not access...");
                            stopAllMqtt();
                            return;
                        } else {
                            LogUtil.print(PushServices.this, TAG, "外网连接正常...", "network accessed...");
                        }
                    }
                    for (MqttAlarmClient mClient : mConnectionList) {
                        if (mClient == null) {
                            if (LTConstants.DEBUG_MODE) {
                                Log.i(TAG, "mClient为空");
                                sendStatusBroadcast("MQTT Client为空");
                            }
                            // Allowed mid-loop because the copy-on-write list is iterated as a
                            // snapshot.
                            mConnectionList.remove(mClient);
                        }
                    }
                    // With this pass's timestamp T, clients created during the pass get create
                    // time T and skip the keep-alive. Those from connect (0), addConnect (1) or an
                    // earlier tick differ from T and are pinged. Ticks are 120000 ms apart, so
                    // consecutive passes do not share a T.
                    long timesTamp = System.currentTimeMillis();
                    LogUtil.print(PushServices.this, TAG, "检测是否有Mqtt对象未被创建...","check is exist mqtt don't client...");
                    createMQTTClents(APP_NAME, phoneImei,timesTamp);

                    if(mConnectionList == null){
                        LogUtil.print(PushServices.this, TAG, "mConnectionList为空，不需要发送心跳", "mConnectionList is null don't send keep alive");
                    }else{
                        for (MqttAlarmClient mClient : mConnectionList) {
                            //如果是刚刚创建的Client就不发送心跳
                            if(timesTamp != mClient.getCreateTime()){
                                Log.v(TAG, "start to send  keep alive");
                                mClient.sendKeepAlive();
                            }else{
                                Log.v(TAG, "client just created");
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * RTC_WAKEUP fires even while the device sleeps: first at now + 120000 ms, then every 120000
     * ms, each time starting the service with ACTION_KEEPALIVE. The PendingIntent is equal on
     * every call (same class, action and request code 0), so calling this again replaces the alarm
     * rather than adding a second one.
     */
    private void startKeepAlives() {
        LogUtil.print(this, TAG, "开启周期性心跳闹钟...", "start keep alives...");
        Intent i = new Intent();
        i.setClass(this, PushServices.class);
        i.setAction(ACTION_KEEPALIVE);
        PendingIntent pi = PendingIntent.getService(this, 0, i, PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmMgr = (AlarmManager) getSystemService(ALARM_SERVICE);
        alarmMgr.setRepeating(AlarmManager.RTC_WAKEUP,
                System.currentTimeMillis() + KEEP_ALIVE_INTERVAL,
                KEEP_ALIVE_INTERVAL, pi);
    }

    /**
     * Builds a PendingIntent equal to the one in startKeepAlives; cancel matches alarms by that
     * equality, so changing the class, action or request code on only one side leaves the alarm
     * running.
     */
    private void stopKeepAlives() {
        LogUtil.print(this, TAG, "关闭周期性心跳闹钟...", "stop keep alives...");
        Intent i = new Intent();
        i.setClass(this, PushServices.class);
        i.setAction(ACTION_KEEPALIVE);
        PendingIntent pi = PendingIntent.getService(this, 0, i, PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmMgr = (AlarmManager) getSystemService(ALARM_SERVICE);
        alarmMgr.cancel(pi);
    }

    /**
     * Tracing "A|B|C|D|E|F[n][c][t][tm]": "][" becomes "|", "[" becomes "|" and "]" is dropped,
     * giving "A|B|C|D|E|F|n|c|t|tm", ten fields. Indices 6 to 9 hold name, channel, type and time,
     * so fewer than ten fields throws ArrayIndexOutOfBoundsException. Fields 2 and 4 are not
     * copied.
     */
    private void showDeviceNotification(String text) {
        String alarmInfo[] = text.replace("]|[", "|").replace("][", "|").replace("[", "|").replace("]", "").split("\\|");

        StringBuilder builder = new StringBuilder();
        builder.append("\n").append("name:").append(alarmInfo[6]).append("\n")
                .append("channel:").append(alarmInfo[7]).append("\n")
                .append("alarmtype :").append(alarmInfo[8]).append("\n")
                .append("alarmtime:").append(alarmInfo[9]);
        AlarmMessage alarmMessage = new AlarmMessage();
        alarmMessage.setOrgAlarmInfo(text);
        alarmMessage.setAlarmType(1);
        alarmMessage.setAlarminfo(builder.toString());
        alarmMessage.setCompanyID(alarmInfo[0]);
        alarmMessage.setGid(alarmInfo[1]);
        alarmMessage.setTypeCode(alarmInfo[3]);
        alarmMessage.setCertificate(alarmInfo[5]);
        alarmMessage.setDeviceName(alarmInfo[6]);
        alarmMessage.setChannelId(alarmInfo[7]);
        alarmMessage.setTypeName(alarmInfo[8]);
        alarmMessage.setAlarmTime(alarmInfo[9]);
        Intent mIntent = new Intent(BD_ACTION_NAME);
        mIntent.setPackage(getPackageName());
        mIntent.putExtra("Push_Data", alarmMessage);
        sendBroadcast(mIntent);
        LogUtil.print(this, TAG, "--------showDeviceNotification--------" + alarmMessage.getDeviceName(), "showDeviceNotification " + alarmMessage.getDeviceName() + "\n");

    }

    /**
     * Unlike the device parser, "[" is dropped rather than turned into "|". So "[n|c|t|tm|s|g]"
     * becomes n, c, t, tm, s, g, and at least six fields are required. The message is alarm type
     * 0.
     */
    private void show433Notification(String text) {
        String alarmInfo[] = text.replace("]|[", "|").replace("][", "|").replace("[", "").replace("]", "").split("\\|");

        StringBuilder builder = new StringBuilder();
        builder.append("\n").append("name:").append(alarmInfo[0]).append("\n")
                .append("channel:").append(alarmInfo[1]).append("\n")
                .append("alarmtype :").append(alarmInfo[2]).append("\n")
                .append("alarmtime:").append(alarmInfo[3]);

        AlarmMessage alarmMessage = new AlarmMessage();
        alarmMessage.setAlarmType(0);
        alarmMessage.setOrgAlarmInfo(text);
        alarmMessage.setAlarminfo(builder.toString());
        alarmMessage.setDeviceName(alarmInfo[0]);
        alarmMessage.setChannelId(alarmInfo[1]);
        alarmMessage.setTypeName(alarmInfo[2]);
        alarmMessage.setAlarmTime(alarmInfo[3]);
        alarmMessage.setSensorName(alarmInfo[4]);
        alarmMessage.setGatewayId(alarmInfo[5]);
        Intent mIntent = new Intent(BD_ACTION_NAME);
        mIntent.setPackage(getPackageName());
        mIntent.putExtra("Push_Data", alarmMessage);
        sendBroadcast(mIntent);
        LogUtil.print(this, TAG, "--------show433Notification--------" + alarmMessage.getDeviceName(), "show433Notification " + alarmMessage.getDeviceName() + "\n");
    }

    /**
     * The padding and the -1 limit keep trailing empty fields. "tok|t|msg" becomes "tok|t|msg||||"
     * and splits into seven fields, with remark and pemname empty; text with no '|' still yields
     * five fields. The message is alarm type 2.
     */
    private void showPromptNotification(String text) {
        // Padded so that a prompt of fewer than five fields (or none of its trailing ones) reads them as empty.
        String alarmInfo[] = (text + "||||").split("\\|", -1);

        StringBuilder builder = new StringBuilder();
        builder.append("\n").append("token:").append(alarmInfo[0]).append("\n")
                .append("ptype:").append(alarmInfo[1]).append("\n")
                .append("message :").append(alarmInfo[2]).append("\n")
                .append("remark:").append(alarmInfo[3]).append("\n")
                .append("pemname:").append(alarmInfo[4]);
        AlarmMessage alarmMessage = new AlarmMessage();
        alarmMessage.setAlarmType(2);
        alarmMessage.setOrgAlarmInfo(text);
        alarmMessage.setAlarminfo(builder.toString());
        alarmMessage.setToken(alarmInfo[0]);
        alarmMessage.setPtype(alarmInfo[1]);
        alarmMessage.setMessage(alarmInfo[2]);
        alarmMessage.setRemark(alarmInfo[3]);
        alarmMessage.setPemname(alarmInfo[4]);
        Intent mIntent = new Intent(BD_ACTION_NAME);
        mIntent.setPackage(getPackageName());
        mIntent.putExtra("Push_Data", alarmMessage);
        sendBroadcast(mIntent);
        LogUtil.print(this, TAG, "--------showPromptNotification--------" + alarmMessage.getDeviceName(), "showPromptNotification " + alarmMessage.getDeviceName() + "\n");
    }

    /**
     * Codes returned by isConnected; the network receiver compares them only against NET_NO.
     */
    public interface NetState {
        public int NET_NO = 0;
        public int NET_2G = 1;
        public int NET_3G = 2;
        public int NET_4G = 3;
        public int NET_WIFI = 4;
        public int NET_UNKNOWN = 5;
    }

    /**
     * Static and replaced by each call; passing null stops the callback.
     */
    public static void setStatusListener(ServiceStatusListener listener) {
        statusListener = listener;
    }

    /**
     * Fields are not zero-padded: 9:05:03.007 gives "9:5:3:7 -- " followed by the message.
     */
    public void sendStatusBroadcast(String Message) {
        Intent mIntent = new Intent(BD_ACTION_STATUS);
        mIntent.setPackage(getPackageName());
        Calendar c = Calendar.getInstance();
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);
        int second = c.get(Calendar.SECOND);
        int msecond = c.get(Calendar.MILLISECOND);

        String info = String.valueOf(hour) + ":" + String.valueOf(minute)
                + ":" + String.valueOf(second) + ":" + String.valueOf(msecond)
                + " -- " + Message;
        mIntent.putExtra("LOG_STATUS", info);
        sendBroadcast(mIntent);
    }

    /**
     * Shares the BD_ACTION_STATUS action with sendStatusBroadcast; receivers tell the two apart by
     * the extra key.
     */
    public void sendConnectBroadcast(String status) {
        Intent mIntent = new Intent(BD_ACTION_STATUS);
        mIntent.setPackage(getPackageName());
        mIntent.putExtra("CONNECT_STATUS", status);
        sendBroadcast(mIntent);
    }

    /**
     * A connected active network returns true at once. No active network, or one not connected,
     * falls back to ping, so a false answer can take as long as the ping does.
     */
    private boolean isNetworkAvailable() {
        boolean result;
        // 得到网络连接信息
        ConnectivityManager mConnMan = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo info = mConnMan.getActiveNetworkInfo();
        // 去进行判断网络是否连接
        if (info == null) {
            LogUtil.print(this, TAG, "网络异常，进行ping测试", "ping test ...");
            if (ping()) {
                LogUtil.print(this, TAG, "ping结果正常，可以连接网络", "network connected...");
                return true;
            } else {
                LogUtil.print(this, TAG, "ping结果异常，网络无连接", "network disconnected...");
                return false;
            }
        } else {
            result = info.isConnected();
            if (!result) {
                LogUtil.print(this, TAG, "网络未连接，进行ping测试", "ping test ...");
                if (ping()) {
                    LogUtil.print(this, TAG, "ping结果正常，可以连接网络", "network connected...");
                    return true;
                } else {
                    LogUtil.print(this, TAG, "ping结果异常，网络无连接", "network disconnected...");
                    return false;
                }
            }
        }
        return result;
    }

    /**
     * 3g 4g 以及wifi 网络是否连接
     *
     * @return result网络连接状态
     */
    public int isConnected(Context context) {
        // Connecting counts as connected. Mobile subtypes map to 2G, 3G or 4G, and unlisted
        // subtypes or other transport types give NET_UNKNOWN. The only state that yields NET_NO is
        // no active network, or one neither connected nor connecting.
        int stateCode = NetState.NET_NO;
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        if (ni != null && ni.isConnectedOrConnecting()) {
            switch (ni.getType()) {
                case ConnectivityManager.TYPE_WIFI:
                    stateCode = NetState.NET_WIFI;
                    LogUtil.print(this, TAG, "当前为wifi网络", "wifi network ...");
                    break;
                case ConnectivityManager.TYPE_MOBILE:
                    switch (ni.getSubtype()) {
                        case TelephonyManager.NETWORK_TYPE_GPRS:
                        case TelephonyManager.NETWORK_TYPE_EDGE:
                        case TelephonyManager.NETWORK_TYPE_IDEN:
                        case TelephonyManager.NETWORK_TYPE_CDMA:
                        case TelephonyManager.NETWORK_TYPE_1xRTT:
                            stateCode = NetState.NET_2G;
                            LogUtil.print(this, TAG, "当前为2G网络", "2G network ...");
                            break;
                        case TelephonyManager.NETWORK_TYPE_UMTS:
                        case TelephonyManager.NETWORK_TYPE_HSDPA:
                        case TelephonyManager.NETWORK_TYPE_HSPA:
                        case TelephonyManager.NETWORK_TYPE_HSUPA:
                        case TelephonyManager.NETWORK_TYPE_EVDO_0:
                        case TelephonyManager.NETWORK_TYPE_EVDO_B:
                        case TelephonyManager.NETWORK_TYPE_EVDO_A:
                        case TelephonyManager.NETWORK_TYPE_EHRPD:
                        case TelephonyManager.NETWORK_TYPE_HSPAP:
                            stateCode = NetState.NET_3G;
                            LogUtil.print(this, TAG, "当前为3G网络", "3G network ...");
                            break;
                        case TelephonyManager.NETWORK_TYPE_LTE:
                            stateCode = NetState.NET_4G;
                            LogUtil.print(this, TAG, "当前为4G网络", "4G network ...");
                            break;
                        default:
                            stateCode = NetState.NET_UNKNOWN;
                            break;
                    }
                    break;
                default:
                    stateCode = NetState.NET_UNKNOWN;
                    LogUtil.print(this, TAG, "未知的网络", "unkonw network ...");
                    break;
            }
        }
        if (stateCode == NetState.NET_NO) {
            LogUtil.print(this, TAG, "无网络连接", "no network ...");
        }
        return stateCode;
    }
    /**
     * Runs the system ping for three echo requests with a 40-second deadline against
     * LTConstants.PING_IP, and blocks the calling thread throughout. Only exit status 0 returns
     * true; a non-zero exit, IOException or InterruptedException returns false. The finally block
     * logs the outcome and destroys the process either way.
     */
    public static final boolean ping() {
        Log.v(TAG, "Start ping...");
        String result = null;
        Process p = null;
        try {
            String ip = LTConstants.PING_IP;// ping 的地址，可以换成任何一种可靠的外网
            p = Runtime.getRuntime().exec("ping -c 3 -w 40 " + ip);// ping网址3次
            // 读取ping的内容，可以不加
            InputStream input = p.getInputStream();
            // Output is read to the end before waitFor, so the child cannot stall on a full output
            // pipe while this thread waits for it to exit.
            BufferedReader in = new BufferedReader(new InputStreamReader(input));
            StringBuffer stringBuffer = new StringBuffer();
            String content = "";
            while ((content = in.readLine()) != null) {
                stringBuffer.append(content);
            }
            Log.i(TAG, "---ping result content : " + stringBuffer.toString());
            // ping的状态
            int status = p.waitFor();
            if (status == 0) {
                result = "success";
                return true;
            } else {
                result = "failed";
            }
        } catch (IOException e) {
            result = "IOException";
        } catch (InterruptedException e) {
            result = "InterruptedException";
        } finally {
            Log.i(TAG, "---ping result = " + result);
            if (p != null)
                p.destroy();
        }
        return false;
    }

    /**
     * Splits on a literal substring, not a regex. "a::b" on ":" gives "a", "", "b"; "a:" gives
     * "a", ""; text without the separator gives one element; a null argument returns null.
     */
    private String[] split(String str, String splitsign) {
        int index;
        if (str == null || splitsign == null)
            return null;
        ArrayList al = new ArrayList();
        while ((index = str.indexOf(splitsign)) != -1) {
            al.add(str.substring(0, index));
            str = str.substring(index + splitsign.length());
        }
        al.add(str);
        return (String[]) al.toArray(new String[0]);
    }


    /**
     * Asks each client in turn whether it matches host and port, and stops at the first true.
     */
    private boolean clientExist(String pushIP, int port) {
        for (MqttAlarmClient client : mConnectionList) {
            if (client.clientExist(pushIP, port)) {
                return true;
            }
        }
        return false;
    }
}
