/*
 * Runs one native connection service per process behind getInstance and turns its events into
 * listener callbacks on an Android looper thread. The expected order is init, then start, then
 * release. init stores the context and package name once. start registers a broadcast receiver for
 * Wi-Fi and connectivity changes before calling native_start. release unregisters that receiver
 * and clears the singleton. Native events enter through postEventFromNative and are posted as
 * Messages to EventHandler, which decodes them for OnDeviceStatusChangedListener. A connectivity
 * broadcast showing a connected Wi-Fi, Ethernet or mobile network triggers native_networkChange.
 */
package glnk.io;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.lang.ref.WeakReference;

public class GlnkService {
	/**
	 * Never assigned in Java code; EventHandler drops all messages while it is 0, and
	 * getGlnkServiceL returns it.
	 */
	private long mNativeContext;
	private boolean bRegWifi = false;
	private EventHandler mEventHandler = null;
	private Context mContext = null;
	private int init = 0;
	
	/**
	 * Static switch; while false, wifiReceiver ignores every broadcast.
	 */
	public static boolean bSpported = true;
	
	private BroadcastReceiver wifiReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (!bSpported)
				return;
			
			if (!intent.getAction().equals(WifiManager.RSSI_CHANGED_ACTION)) { // 没有开启WIFI信号更改广播，所以接收的几率不大
				if (intent.getAction().equals(
						 WifiManager.NETWORK_STATE_CHANGED_ACTION)) { // 此条广播是信号更改或断开的Intent
					System.out.println("网络状态改变");
					NetworkInfo info = intent
							 .getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
					if (info.getState().equals(NetworkInfo.State.DISCONNECTED)) { // 判断是否连接，已经连接是一种状态(STATE)
						System.out.println("wifi网络连接断开");
					} else if (info.getState().equals(NetworkInfo.State.CONNECTED)) {
						WifiManager wifiManager = (WifiManager) context
								 .getSystemService(Context.WIFI_SERVICE);
						WifiInfo wifiInfo = wifiManager.getConnectionInfo();
						System.out.println("连接到网络 " + wifiInfo.getSSID());
					}
				} else if (intent.getAction().equals(
						 WifiManager.WIFI_STATE_CHANGED_ACTION)) {
					int wifistate = intent.getIntExtra(
							 WifiManager.EXTRA_WIFI_STATE,
							 WifiManager.WIFI_STATE_DISABLED);
					if (wifistate == WifiManager.WIFI_STATE_DISABLED) {
						System.out.println("系统关闭wifi");
					} else if (wifistate == WifiManager.WIFI_STATE_ENABLED) {
						System.out.println("系统开启wifi");
					}
				} else if (intent.getAction().equals(
						 ConnectivityManager.CONNECTIVITY_ACTION)) {
					// Only this branch reaches native code; the other branches just print. A null
					// active network, a network of another type, or one that is not yet CONNECTED
					// leads to no native_networkChange call.
					ConnectivityManager connManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
					NetworkInfo netinfo = connManager.getActiveNetworkInfo();
				    if(netinfo != null ) {
				        if(netinfo.getType()==ConnectivityManager.TYPE_WIFI){
				            if(netinfo.getState().equals(NetworkInfo.State.CONNECTED)){
							    WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
							    WifiInfo wifiinfo = wifiManager.getConnectionInfo();
								 Log.e(TAG, "network connect to TYPE_WIFI");
								 native_networkChange();
				            }
				        }else if(netinfo.getType()==ConnectivityManager.TYPE_ETHERNET){
							   if(netinfo.getState().equals(NetworkInfo.State.CONNECTED)){
								 native_networkChange();
								 Log.e(TAG, "network connect to TYPE_ETHERNET");
						   }
				        }else if(netinfo.getType()==ConnectivityManager.TYPE_MOBILE){
				            if(netinfo.getState().equals(NetworkInfo.State.CONNECTED)){
				            	TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
								 native_networkChange();
								 Log.e(TAG, "network connect to TYPE_MOBILE");
				            }
				        }
				    }
				}
			}
		}
	};
    
    private void setNetworkType(int nettype, int netclass) {
    }
    
	private static final String TAG = "GlnkService-Java";
	/**
	 * Zero-length array used only as a monitor, guarding both the singleton field and listener
	 * replacement.
	 */
	private static byte[] slock = new byte[0];
	private static GlnkService instance = null;
	
	/**
	 * Returns the same instance until release sets instance to null; the next call then builds a
	 * fresh service, which runs native_setup again and starts with init at 0.
	 */
	public static GlnkService getInstance() {
		synchronized (slock) {
			if (instance == null)
				instance = new GlnkService();
			return instance;
		}
	}
	
	public Context getContext() {
			return mContext;
	}

	/**
	 * 获取当前GlnkService的版本
	 */
	public static final String getGlnkIOVersion() {
		return native_getGlnkIOVersion();
	}
	
	/**
	 * 获取当前GlnkService的编译日期
	 */
	public static final String getGlnkBuildDate() {
		return native_getGlnkBuildDate();
	}

	public static int setNameserver(String nameserver) {
		 return native_setNameserver(nameserver);
	}

	public static String getNameserver() {
		 return native_getNameserver();
	}
	
	/**
	 * 获取LBS地址
	 */
	public static String getLBSAddr() {
		return native_getLBSAddr();
	}
	
	/**
	 * Keeps a strong reference to its service and runs handleMessage on the looper chosen in the
	 * GlnkService constructor. Unknown what codes fall through the switch unhandled.
	 */
	private static class EventHandler extends Handler {
		private GlnkService service;
		public EventHandler(GlnkService service, Looper looper) {
			super(looper);
			this.service = service;
		}
		
		@Override
        public void handleMessage(Message msg) {
			 if (service.mNativeContext == 0) {
	                Log.w(TAG, "GlnkService went away with unhandled events");
	                return;
	            }
			 switch(msg.what) {
			 case DEV_STATE_CHG:
				 // The status text comes from concatenating msg.obj with an empty string, and arg1
				 // carries the status; a null obj or a null listener drops the event.
				 if (service.mOnDeviceStatusChangedListener != null && msg.obj != null)
				 {
					 service.mOnDeviceStatusChangedListener.onChanged("" + msg.obj, msg.arg1);
				 }
				 break;
			 case DEV_PUSHSERVER_INFO:
				 {
					 String []arrPushInfo = msg.obj.toString().split(":");
					 if (arrPushInfo.length == 3)
					 {
						 String sDevId = arrPushInfo[0];
						 String sPushSvrIp = arrPushInfo[1];
						 int nPushSvrPort = Integer.parseInt(arrPushInfo[2]);
						 if (service.mOnDeviceStatusChangedListener != null)
						 {
							 service.mOnDeviceStatusChangedListener.onPushSvrInfo(sDevId, sPushSvrIp, nPushSvrPort);
						 }
					 }
				 }
				 break;
			 case NATIVE_CRASH_REPORT:
				 {
					 Log.e(TAG, "++++++++++++++++ callback native crash report -----------------");
				 }
				 break;
			case DEV_FUN_LIST_INFO:
				{
					// Expects exactly one "--" separator. For example, "G1--a,b" yields
					// onDevFunInfo("G1", "a,b"). Info that itself contains "--" splits into three
					// parts and is dropped.
					String []arrInfo  = msg.obj.toString().split("--");
					if(arrInfo.length == 2)
					{
						 String sDevId = arrInfo[0];
						 String sFunInfo = arrInfo[1];
						 if(service.mOnDeviceStatusChangedListener != null)
						 {
							 service.mOnDeviceStatusChangedListener.onDevFunInfo(sDevId, sFunInfo);
						 }
					}
				}
				 break;
			 }
		}
	}
	
	/**
	 * Binds the handler to the calling thread's looper if it has one, otherwise to the main
	 * looper. If neither exists, mEventHandler stays null and postEventFromNative discards every
	 * event.
	 */
	private GlnkService() {
		Looper looper = null;
		if ((looper = Looper.myLooper()) != null) {
			mEventHandler = new EventHandler(this, looper);
		} else if ((looper = Looper.getMainLooper()) != null) {
			mEventHandler = new EventHandler(this, looper);
		} else {
			mEventHandler = null;
		} 
		
		// This weak reference is what postEventFromNative later receives back as objRef.
		native_setup(new WeakReference<GlnkService>(this));
		Log.e(TAG, "++++++++++++++++++++++++++++ native_setup");
	}
	
	/**
	 * C层获取GlnkService反射回上层
	 */
	final long getGlnkServiceL() {
		return mNativeContext;
	}
	   /**
     * 初始化
     */
    public int init(Context context, String clientName, String firstStartTime, String clientUDID, int version, int type) {
    	// Later calls skip native_init and return 1. The init flag is set before native_init runs,
    	// so a failing native_init still blocks a retry on this instance. mContext must be
    	// assigned before setPackName, because setPackName reads the package name from it.
    	int ret = 1;
    	if (init <= 0) {
    		mContext = context;
			setPackName();
			init = 1;
			ret = native_init(context, clientName, firstStartTime, clientUDID, version, type);
		}
    	
    	return ret;
    }
    
    /**
     * 启动
     */
    public int start() {
    	// Returns -1 before init. The receiver is registered at most once per bRegWifi cycle, but
    	// native_start runs on every call.
    	int ret = -1;
    	if (init <= 0)
		{
			return ret;
		}
    	if (null != mContext && !bRegWifi) {
                // 定义一个过滤器  
            		IntentFilter filter = new IntentFilter();
	                filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);  
	                filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);  
	                filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
	                // 注册接收广播  
	                mContext.registerReceiver(wifiReceiver, filter); 
                    bRegWifi = true;
    	}
    	ret = native_start();
		return ret;
    }

	/**
	 * Needs mContext to be non-null; calling it before init with a real context throws
	 * NullPointerException.
	 */
	public void setPackName() {
		native_setPackageName(mContext.getPackageName());
	}

	/**
     * 添加其他GIDinfo
     * @param gid  Checked GID
     * @param sip   
     * @param port1  
     * @param port2  
     */
	public int addGID(String gid, String sip, short port1, short port2){
		int ret = native_addGID(gid, sip, port1, port2);
		return ret;
	}
	
    public void release() {
    	// Unregisters the receiver only if start registered it, then frees native state and drops
    	// the singleton so getInstance creates a new one.
    	if (bRegWifi)
		{
			mContext.unregisterReceiver(wifiReceiver);
			bRegWifi = false;
		}
    	
    	_release();
		synchronized (slock) {
			instance = null;
		}
	}

	/**
	 * Shared with finalize. It clears the listener and frees native state but leaves the receiver
	 * and the singleton field untouched.
	 */
	private void _release() {
		mOnDeviceStatusChangedListener = null;
		native_release();
	}
	
	// 网络接口状态改变 Only for LAN SDK
	public void networkChangeTo(GlnkNetStateReceiver netrecv, int nettype, int netclass) {
		
	}
	
	/**
	 * 设置是否自动更新
	 * @param sau true : 自动更新 ， false ： 非自动更新 
	 * @param interval_ms 非自动更新下的设置更新间隔
	 */
	public int setStatusAutoUpdate(boolean sau, int interval_ms) {
		return native_setStatusAutoUpdate(sau, interval_ms);
	}
	
	/**
	 * 获取当前网络IP
	 */
	public String getLocalIP() {
		return null;
		
	}
		public int getNetType() {
			return -1;
		}
	
	public int getNetworkClass() {
		return 0;
	}
		
	public int setNeedKeepHole(boolean keep) {
		return native_setNeedKeepHole(keep);
	}
	
	public GlnkNetStateReceiver getGlnkNetState() { return null; }
		
	/**
	 * what codes emitted by native code and matched in EventHandler.handleMessage.
	 */
	private static final int DEV_STATE_CHG 			= 1;
	private static final int DEV_PUSHSERVER_INFO 	= 2;
	private static final int NATIVE_CRASH_REPORT 	= 4;
	private static final int DEV_FUN_LIST_INFO      = 5;
	private OnDeviceStatusChangedListener mOnDeviceStatusChangedListener = null;
	public void setOnDeviceStatusChangedListener(
			OnDeviceStatusChangedListener l) {
		// native_lookUpState runs only when moving from no listener to a non-null one. Setting A
		// triggers it; replacing A with B does not; clearing to null and then setting C triggers
		// it again.
		synchronized (slock) {
			boolean lookup=false;
			if(mOnDeviceStatusChangedListener==null) lookup=true;
			mOnDeviceStatusChangedListener = l;
			if ( lookup &&  l!=null ) native_lookUpState();
		}
	}
	
	public void setAppKey(String sAppKey)
	{
		native_setAppKey(sAppKey);
	}
	
	public void setAccountInfo(String sAccount, String passwd)
	{
		native_setAccountInfo(sAccount, passwd);
	}
	
	public void addVasId(int nVas)
	{
		native_addVasId(nVas);
	}
	
	public void setSdkLan(boolean bIsLanSdk)
	{
		// Native code receives the flag as 1 for true and 0 for false.
		if (bIsLanSdk)
		{
			native_setSdkLan(1);
		}else 
		{
			native_setSdkLan(0);
		}
	}
	
	public int reqDevFunInfo(String sGid)//设备功能信息请求
    {
		// A null or empty gid returns -1 without a native call.
		if(sGid == null || sGid.isEmpty())
		{
			return -1;
		}
    	return native_reqDevFunInfo(sGid);
    }
	
	/**
	 * Only _release runs during finalization, so a registered receiver stays registered unless
	 * release was called.
	 */
	protected void finalize() throws Throwable 
	{
		_release();
		super.finalize();
	}
	
	/**
	 * Runs on whatever thread native code calls from. The event is dropped if the service has been
	 * collected or has no handler; otherwise it is queued so the listener runs on the handler's
	 * looper thread.
	 */
	private static void postEventFromNative(Object objRef, int what,  int arg1, int arg2, Object obj) {
		@SuppressWarnings("unchecked")
		WeakReference<GlnkService> _service = (WeakReference<GlnkService>)objRef;
		GlnkService gservice = _service.get();
		if (gservice != null && gservice.mEventHandler != null) {
			Message m = gservice.mEventHandler.obtainMessage(what, arg1, arg2, obj);
			gservice.mEventHandler.sendMessage(m);
		}
	}
	
	private final native int native_setLocalIP(String sip);
	private final native int native_addGID(String gid, String sip, short port1, short port2);
	private final native int native_init(Context conn, String clientName, String firstStartTime, String clientUDID, int version, int type);
	private final native int native_start();
	private final native void native_release();
	private final native void native_setup(Object glnkservice_weak);
	private final native int native_setStatusAutoUpdate(boolean sau, int interval_ms);
	private final native int native_setNeedKeepHole(boolean keep);
	private final native void native_setNetworkType(int nettype, boolean realip);
	private final native void native_networkChange();
	private final native void native_networkChangeTo(int nettype, boolean realip);
	private final native int native_lookUpState();
	private static final native String native_getGlnkIOVersion();
	private static final native String native_getGlnkBuildDate();
	private static final native int native_setNameserver(String nameserver);
	private static final native String native_getNameserver();
	private static final native String native_getLBSAddr();
	private final native void native_setAppKey(String sAppKey);//native层设置AppKey
	private final native void native_setAccountInfo(String account, String passwd);
	private final native void native_addVasId(int nVas12);
	private final native void native_setSdkLan(int nLan);
	private final native int native_reqDevFunInfo(String sGid);
	private final native String native_getDevPushServerInfo(String sGid);
	private final native void native_setPackageName(String packageName);
}
