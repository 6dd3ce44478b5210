/*
 * Holds one device's connection and settings data in memory; EyeDeviceManager fills it from the
 * database and writes it back through saveStore. The two constructors differ: the named one sets
 * the text fields to empty strings and owsp_type to 0, while the no-argument one leaves them null
 * and owsp_type at -1. Setters for user, password and device info keep null as null, but setHost
 * turns null into an empty string.
 */
package common.device;

import java.io.Serializable;

public class EyeDeviceInfo implements Serializable {
	private static final String TAG = EyeDeviceInfo.class.getSimpleName();

	private String mName = null;
	private String mHost = null;
	private int mPort = 0;
	private String mUser = null;
	private String mPassword = null;
	private byte mDefaultChan = 0;
	private byte mChanTotal = 0;
	private int mAlarmOpen = 0;
	private int mDeviceType = 0;
	private String mDeviceID = null;
	private int mVeri = 0;
	private int mVersion = 0;
	/**
	 * Starts as an empty string, so EyeDeviceManager's getUID().equals calls work until setUID is
	 * given null.
	 */
	private String uid = "";
	private String server;
	private int status = 0; // 1不在线，0在线
	private boolean wlanSearch;
	private int delayTime;
	private int lockable;
	private int selectDeviceType=0;
	/**
	 * 休眠模式
	 */
	private int shutdownSession=0;

	/**
	 * Named codes for stream modes, kept next to owsp_type in this class.
	 */
	class OWSP_StreamType {
		static final int OWSP_STREAM_MAIN = 0; // 主码流,高清
		static final int OWSP_STREAM_SUB = 1; // 辅码流,流畅
		static final int OWSP_STREAM_VOD = 2; // 点播
		static final int OWSP_MODE_SETTING = 3; // 设置模式

	}

	private int owsp_type = -1;

	public int getSelectDeviceType() {
		return selectDeviceType;
	}
	public void setSelectDeviceType(int selectDeviceType) {
		this.selectDeviceType = selectDeviceType;
	}

	public EyeDeviceInfo() {

	}

	public EyeDeviceInfo(String name) {
		// The assert only runs when assertions are enabled; otherwise new String(null) throws
		// NullPointerException, which createDeviceInfo catches.
		assert name != null;
		mName = new String(name);
		mHost = new String("");
		mPort = 0;
		mUser = new String("");
		mPassword = new String("");
		mChanTotal = 0;
		mAlarmOpen = 0;
		mDeviceType = 0;
		mDeviceID = new String("");
		mVeri = 0;
		mVersion = 0;
		wlanSearch = false;
		delayTime = 0;
		lockable = 0;
		owsp_type = 0;
	}
	public void setWlanSearch(boolean val) {
		wlanSearch = val;
	}
	public boolean getWlanSearch() {
		return wlanSearch;
	}

	public String getUID() {
		return uid;
	}

	public void setUID(String val) {
		uid = val;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getServer() {
		return server;
	}

	public void setServer(String server) {
		this.server = server;
	}

	public String getDeviceName() {
		return mName;
	}

	public String getHost() {
		return mHost;
	}

	public void setHost(String val) {
		if (val != null) {
			mHost = new String(val);
		} else {
			mHost = "";
		}

	}

	public int getPort() {
		return mPort;
	}

	public void setPort(int val) {
		mPort = val;
	}

	public String getUser() {
		return mUser;
	}

	public void setUser(String val) {
		if (val != null) {
			mUser = new String(val);
		} else {
			mUser = null;
		}
	}

	public String getPassword() {
		return mPassword;
	}

	public void setPassword(String val) {
		if (val != null) {
			mPassword = new String(val);
		} else {
			mPassword = null;
		}

	}

	/**
	 * Nothing in this class assigns mDefaultChan, so this returns 0.
	 */
	public byte getChanDefault() {
		return mDefaultChan;
	}

	/**
	 * Stored as a byte: EyeDeviceManager casts the database integer, so a count of 200 would read
	 * back as -56.
	 */
	public byte getChanTotal() {
		return mChanTotal;
	}

	public void setChanTotal(byte value) {
		mChanTotal = value;
	}

	public int getAlarmOpen() {
		return mAlarmOpen;
	}

	public void setAlarmOpen(int val) {
		mAlarmOpen = val;
	}

	public int getDeviceType() {
		return mDeviceType;
	}

	public void setDeviceType(int val) {
		mDeviceType = val;
	}

	public String getDeviceInfo() {
		return mDeviceID;
	}

	public void setDeviceInfo(String val) {
		if (val != null) {
			mDeviceID = new String(val);
		} else {
			mDeviceID = null;
		}
	}

	public void setVeri(int val) {
		this.mVeri = val;
	}

	public int getVeri() {
		return mVeri;
	}

	public void setVersion(int val) {
		this.mVersion = val;
	}

	public int getVersion() {
		return mVersion;
	}

	public int getLockDelayTime() {
		return delayTime;
	}

	public void setLockDelayTime(int delayTime) {
		this.delayTime = delayTime;
	}

	public int getLockable() {
		return lockable;
	}

	public void setLockable(int lockable) {
		this.lockable = lockable;
	}

	public int getOwsp_type() {
		return owsp_type;
	}

	public void setOwsp_type(int owsp_type) {
		this.owsp_type = owsp_type;
	}
	public int getShutdownSession() {
		return shutdownSession;
	}
	public void setShutdownSession(int shutdownSession) {
		this.shutdownSession = shutdownSession;
	}

}
