/*
 * Keeps the list of known devices in memory and mirrors it to the SQLite table through a SqlHelper
 * that is opened when first needed. loadStoreAll fills the list from the table, createDeviceInfo
 * and the setters on returned objects change it only in memory, saveStore writes one named device
 * back, and removeDeviceInfo drops a device from both. Lookups are linear scans by name, UID, or
 * host and port. setContext must be called before loadStoreAll, because rows are added only when a
 * context is present. close releases the helper, and the next call that needs it opens a new one.
 */
package common.device;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;

import common.db.SqlHelper;
import common.util.Log;

import java.util.LinkedList;

public class EyeDeviceManager {
	public interface DeviceManagerCallBack {
		void updataDeviceList();
	}

	private static final String TAG = EyeDeviceManager.class.getSimpleName();
	/**
	 * Shared instance created by getInstance; the constructor is public, so other instances with
	 * their own lists can still be made.
	 */
	private static EyeDeviceManager mInstance = null;
	private LinkedList<EyeDeviceInfo> mDevices = null;
	private SqlHelper mHelper = null;
	private boolean mLoaded = false;
	private DeviceManagerCallBack mListener;
	private Context mContext;

	/**
	 * Created on the first call, with no locking around the check.
	 */
	public static EyeDeviceManager getInstance() {
		if (mInstance == null) {
			mInstance = new EyeDeviceManager();
		}

		return mInstance;
	}

	/**
	 * Copies the named in-memory device into pref under the SqlHelper column names, and returns
	 * false when no such device is loaded.
	 */
	public static boolean setToSettings(SharedPreferences pref,
			String recordname) {
		EyeDeviceManager manager = EyeDeviceManager.getInstance();
		EyeDeviceInfo dev = manager.getDeviceInfo(recordname);
		if (dev == null)
			return false;

		SharedPreferences.Editor editor = pref.edit();
		editor.putString(SqlHelper.RECORD_NAME, recordname);
		editor.putString(SqlHelper.USERNAME, dev.getUser());
		editor.putString(SqlHelper.PASSWORD, dev.getPassword());
		editor.putString(SqlHelper.IPADDRESS, dev.getHost());
		editor.putInt(SqlHelper.PORT, dev.getPort());
		editor.putInt(SqlHelper.TOTAL_COUNT, dev.getChanTotal());
		editor.putInt(SqlHelper.ALARM_OPEN, dev.getAlarmOpen());
		// The ALARM_COUNT key receives the device type, the same mapping saveStore and
		// loadStoreAll use for the alarmCount column.
		editor.putInt(SqlHelper.ALARM_COUNT, dev.getDeviceType());
		editor.putInt(SqlHelper.VERIFICATION, dev.getVeri());
		editor.putInt(SqlHelper.VERSION, dev.getVersion());
		editor.putString(SqlHelper.GOOUID, dev.getUID());
		editor.putString(SqlHelper.SERVERINDEX, dev.getServer());
		editor.putInt(SqlHelper.LOCKABLE, dev.getLockable());
		editor.putInt(SqlHelper.LOCKINTERVALTIME, dev.getLockDelayTime());
		editor.putInt(SqlHelper.OWSP_STREAMTYPE, dev.getOwsp_type());
		// commit writes synchronously before returning; the select type and the shutdown session
		// are not copied.
		editor.commit();

		return true;
	}

	/**
	 * Only one listener is kept; a new call replaces the old one, and null turns notifications
	 * off.
	 */
	public void setListener(DeviceManagerCallBack listener) {
		this.mListener = listener;
	}

	public void updataDeviceList() {
		if (mListener != null) {
			mListener.updataDeviceList();
		}
	}

	public void setContext(Context context) {
		if (context != null) {
			mContext = context;
		}
	}

	public EyeDeviceManager() {
		mDevices = new LinkedList<EyeDeviceInfo>();
	}

	public LinkedList<EyeDeviceInfo> findAllAtList() {
		return mDevices;
	}

	public boolean isEmpty() {
		return mDevices.isEmpty();
	}

	public int size() {
		return mDevices.size();
	}

	/**
	 * Returns the existing device with this name, or appends a new one that is not stored in the
	 * database until saveStore is called. For a null name the constructor throws when assertions
	 * are off, and the catch turns that into a null result.
	 */
	public EyeDeviceInfo createDeviceInfo(String recordname) {
		EyeDeviceInfo device = getDeviceInfo(recordname);
		if (device == null) {
			try {
				device = new EyeDeviceInfo(recordname);

				mDevices.add(device);
			} catch (Exception e) {
				device = null;
			}
		}
		return device;
	}

	/**
	 * Returns true at the first device whose UID equals uid; a null uid never matches.
	 */
	public boolean findByUID(String uid) {
		boolean ret = false;

		for (int i = 0, size = mDevices.size(); i < size; i++) {
			String u = mDevices.get(i).getUID();
			if (u.equals(uid)) {
				ret = true;
				break;
			}
		}

		return ret;
	}

	/**
	 * Entries with a null host are skipped; the first device matching both host and port is
	 * returned, or null.
	 */
	public EyeDeviceInfo findDeviceByIP(String ip, int port) {
		EyeDeviceInfo device = null;

		for (int i = 0, size = mDevices.size(); i < size; i++) {
			String host = mDevices.get(i).getHost();
			if (host != null && host.equals(ip)
					&& mDevices.get(i).getPort() == port) {
				device = mDevices.get(i);
				break;
			}
		}
		return device;

	}

	public EyeDeviceInfo findDeviceByUID(String uid) {
		EyeDeviceInfo device = null;

		for (int i = 0, size = mDevices.size(); i < size; i++) {
			if (mDevices.get(i).getUID().equals(uid)) {
				device = mDevices.get(i);
				break;
			}
		}
		return device;
	}

	/**
	 * Dropping the reference makes the next database call create a fresh SqlHelper.
	 */
	public void close() {
		if (mHelper != null) {
			mHelper.close();
		}

		mHelper = null;
	}

	/**
	 * Does nothing when the name is not in memory. Example: the name a"b becomes the clause
	 * deviceName="a""b".
	 */
	public void removeDeviceInfo(String recordname) {
		EyeDeviceInfo dev = getDeviceInfo(recordname);
		if (dev != null) {
			mDevices.remove(dev);

			if (mHelper == null)
				mHelper = new SqlHelper();
			// 转义名称中的双引号，避免破坏 where 子句
			String where = String.format("%s=\"%s\"", SqlHelper.RECORD_NAME,
					recordname.replace("\"", "\"\""));
			mHelper.delete(where);
		}
	}

	/**
	 * Matches names exactly and case-sensitively, and returns null for a null or empty name.
	 */
	public EyeDeviceInfo getDeviceInfo(String recordname) {
		if (recordname == null || recordname.length() == 0)
			return null;

		EyeDeviceInfo dev = null;
		int size = mDevices.size();
		for (int i = 0; i < size; ++i) {
			dev = mDevices.get(i);
			if (dev.getDeviceName().equals(recordname))
				return dev;
		}

		return null;
	}

	/**
	 * True when some other device, named neither oldName nor newName, has the same host and port
	 * and an empty UID. It returns false for a null or empty newName.
	 */
	public boolean isSameDevice(String oldName, String newName, String ipStr,
			int port) {
		boolean ret = false;
		if (newName == null || newName.length() == 0)
			return ret;

		EyeDeviceInfo dev = null;
		int size = mDevices.size();
		for (int i = 0; i < size; ++i) {
			dev = mDevices.get(i);
			if (dev != null) {
				if (dev.getHost().equals(ipStr) && dev.getPort() == port
						&& !dev.getDeviceName().equals(newName)
						&& !dev.getDeviceName().equals(oldName)
						&& dev.getUID().equals("")) {
					ret = true;
					break;
				}

			}
		}
		return ret;
	}

	public boolean isLoaded() {
		return mLoaded;
	}

	/**
	 * The list is cleared and refilled from the database before this returns, so the start can
	 * tell at once whether any device is stored.
	 */
	public void loadStoreAll() {
		// Clearing first makes a reload replace the list instead of appending duplicates.
		mDevices.clear();

		final SqlHelper.IterateCallBack callback = new SqlHelper.IterateCallBack() {
			@Override
			public void onIterate(Cursor cursor) {
				String deviceName = cursor.getString(0);
				String deviceHost = cursor.getString(1);
				int port = cursor.getInt(2);
				String username = cursor.getString(3);
				String password = cursor.getString(4);
				byte chancount = (byte) cursor.getInt(5);
				int alarmopen = cursor.getInt(6);
				// Column 7 is alarmCount, which saveStore fills with the device type, so the value
				// comes back into the device type.
				int deviceType = cursor.getInt(7);
				String deviceInfo = cursor.getString(8);
				int verification = cursor.getInt(9);
				int version = cursor.getInt(10);
				// Column 11 is autoid and is skipped.
				String gooUID = cursor.getString(12);
				String serverIndex = cursor.getString(13);
				EyeDeviceInfo device = null;
				int lockable = cursor.getInt(14);
				int lockintervaltime = cursor.getInt(15);
				int owspstreamType = cursor.getInt(16);
				// Without a context, or if preferences are unavailable, the row is not added, yet
				// mLoaded is still set to true below.
				if (mContext!= null) {
					SharedPreferences settings = mContext.getSharedPreferences(SqlHelper.SHAREFILE,
							Context.MODE_PRIVATE);
					if (settings != null) {
						// The key is the shutdown column name followed by the UID, for example
						// shutdown_session plus uid X gives shutdown_sessionX; the default of 0
						// makes a missing key fall back to column 18.
						int shutdownSession = settings
								.getInt(SqlHelper.SHUTDOWN_SESSION + gooUID,
										0);
						int selectType = cursor.getInt(17);
						// 偏好设置中没有记录时使用数据库中的值
						if (shutdownSession == 0) {
							shutdownSession = cursor.getInt(18);
						}
						try {
							device = new EyeDeviceInfo(deviceName);

							device.setUser(username);
							device.setPassword(password);
							device.setHost(deviceHost);
							device.setPort(port);
							device.setChanTotal(chancount);
							device.setAlarmOpen(alarmopen);
							device.setDeviceType(deviceType);
							device.setDeviceInfo(deviceInfo);
							device.setVeri(verification);
							device.setVersion(version);
							device.setUID(gooUID);
							device.setServer(serverIndex);
							device.setLockable(lockable);
							device
									.setLockDelayTime(lockintervaltime);
							device.setOwsp_type(owspstreamType);
							device.setShutdownSession(shutdownSession);
							device.setSelectDeviceType(selectType);
						} catch (Exception e) {
							// Returning skips only this row; iterate goes on with the next one.
							return;
						}
						mDevices.add(device);

					}
				}

			}

		};
		try {
			if (mHelper == null) {
				mHelper = new SqlHelper();
			}
			mHelper.iterate(callback);

		} catch (Exception e) {
			// Errors from opening or scanning are printed only, and the list keeps whatever rows
			// were added before the failure.
			e.printStackTrace();
		}

		mLoaded = true;
	}


	/**
	 * Writes the in-memory device with this name to the table, updating the row if the name exists
	 * and inserting it otherwise.
	 */
	public boolean saveStore(String name) {
		Log.i(TAG, "数据库 --------------saveStore");
		boolean ret = false;
		EyeDeviceInfo dev = getDeviceInfo(name);
		if (dev == null) {
			return ret;
		}
		try {
			if (mHelper == null) {
				mHelper = new SqlHelper();
			}
		} catch (Exception e) {
			return ret;
		}
		// The existence check is a separate scan before the write.
		if (mHelper.query(name)) {
			// 转义名称中的双引号，避免破坏 where 子句
			String where = String.format(SqlHelper.RECORD_NAME + "=\"%s\"",
					name.replace("\"", "\"\""));
			mHelper.update(where, name, dev.getUser(), dev.getPassword(),
					dev.getHost(), dev.getPort(), dev.getChanTotal(),
					dev.getAlarmOpen(), dev.getDeviceType(),
					dev.getDeviceInfo(), dev.getVeri(), dev.getVersion(),
					dev.getUID(), dev.getServer(), dev.getLockable(),
					dev.getLockDelayTime(), dev.getOwsp_type(),
					dev.getSelectDeviceType(),dev.getShutdownSession());

		} else {
			Log.i(TAG, "数据库 --------------插入数据");
			mHelper.insert(name, dev.getUser(), dev.getPassword(),
					dev.getHost(), dev.getPort(), dev.getChanTotal(),
					dev.getAlarmOpen(), dev.getDeviceType(),
					dev.getDeviceInfo(), dev.getVeri(), dev.getVersion(),
					dev.getUID(), dev.getServer(), dev.getLockable(),
					dev.getLockDelayTime(), dev.getOwsp_type(),
					dev.getSelectDeviceType(), dev.getShutdownSession());
		}
		// True once a write was attempted: the result of insert is not checked, so a failed insert
		// also returns true.
		ret = true;
		return ret;
	}

}
