package com.video.h264;

import android.net.wifi.WifiManager;

import com.dorberio.adapter.RecordFile;

public class GlobalUtil {

	public static String[] luxiangFile = { "", "", "", "", "", "", "", "", "" };
	public static String date = "20121221";
	public static int fromError = 10;
	public static int fromLoad = 9;
	public static int fromList = 8;
	public static int frompad = 7;
	public static int fromInfo = 4;
	public static RecordFile recorFile = null;
	public static WifiManager.MulticastLock lock;
	/**
	 * Number of outstanding lockAcquire calls. The multicast lock is held while this is above
	 * zero.
	 */
	private static int acqNumber = 0;
	public static String LocalHost = null;
	/** Where the LAN search is sent: settings, so that runs and tests point it at this machine. */
	public static String SEARCH_MULTICAST_IP = System.getProperty("door.search.multicast", "235.10.10.10");
	public static String SEARCH_BROADCAST_IP = System.getProperty("door.search.broadcast", "255.255.255.255");
	public static int SEARCH_PORT = Integer.getInteger("door.search.port", 1500);
	
	public static String push_IDPrefix="GoMDP";
	/** Host of the old alarm switch (pd.php): a setting, so that runs and tests point it at this machine. */
	public static String pushURL=System.getProperty("door.push.pd", "kr.push2u.com");
	public static String companyId = "YOUR_COMPANY_ID";
	/**
	 * 是否允许中文通知
	 */
	public static boolean OVSIAlarmConfig = true;
	/**
	 * 是否是OVSI模式
	 */
	public static boolean OVSIUSEMODE = false;
	public static boolean dianxin = false;
	public static String[] recordName = new String[4];
	
	public static boolean NEEDP2P = true;
	/** 打印log */
	public static boolean DEBUG = true;
	/**改别名 休眠设备*/
	public static boolean AddDeviceNormal = false;
	/**对讲按钮*/
	public static boolean  PTT=true ;
	/**通知栏是否显示*/
	public static boolean  NOTI_SHOW=true ;
	/**播放模式 是否同时显示左右包装*/
	public static boolean SHOW_ROTATE_WINDOW = true;
	/**是否需要smartlink**/
	public static boolean HAS_SMARTLINK=false;
	
	/** 申请组播锁（计数，首次申请时真正获取） */
	public static void lockAcquire(){
		if (GlobalUtil.lock != null) {
			acqNumber++;
			// Only the first of several nested acquires takes the real lock. Later calls only
			// count, so each must be paired with one lockRelease.
			if (acqNumber == 1) {
				lock.acquire();
			}
		}
	}
	
	/** 释放组播锁（计数归零时真正释放） */
	public static void lockRelease(){
		// Calls made while lock is null are not counted. An extra release at zero is ignored, so
		// the count never goes negative.
		if (GlobalUtil.lock != null && acqNumber > 0) {
			acqNumber--;
			if (acqNumber == 0) {
				lock.release();
			}
		}
	}
	
}
