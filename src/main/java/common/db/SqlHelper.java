/*
 * Keeps saved device records in one SQLite table inside a database file under the project path.
 * The constructor opens or creates that file and adds the table when it is missing. insert and
 * update both build their row through makeContentValues, so a write always carries every column.
 * Readers use query for a name check, getList for all names, or iterate, which hands each row's
 * cursor to a callback. Callers read columns by position, so the column order in createTableSQL is
 * part of the contract: 0 is the name, 12 the UID, 17 the select type and 18 the shutdown flag.
 */
package common.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import common.file.FileValues;

import java.util.ArrayList;

public class SqlHelper {
	/**
	 * Called once per row with the cursor already on that row; it should only read the current
	 * row, because moving the cursor changes which rows the loop in iterate visits next.
	 */
	public interface IterateCallBack {
		void onIterate(Cursor cursor);
	}

	private SQLiteDatabase db;
	// 数据库版本
	private static final int DB_VERSION = 1;
	// 表名
	private static final String tableName = "EyeDevice";
	// 数据库项目路径
	static final String DBPath = FileValues.PROJECT_PATH + "/sydefen_database_20160805.db";
	private static final String TAG = SqlHelper.class.getSimpleName();

	// 字段名
	/** 设备名 */
	public static final String RECORD_NAME = "deviceName";
	/** UID */
	public static final String GOOUID = "uid";
	/** 服务器索引 */
	public static final String SERVERINDEX = "serverIndex";
	/** 版本 */
	public static final String VERSION = "version";
	/** 登录的用户名 */
	public static final String USERNAME = "userName";
	/** 登录的密码 */
	public static final String PASSWORD = "passWord";
	/** 设备IP（内网） */
	public static final String IPADDRESS = "deviceIP";
	/** 端口 */
	public static final String PORT = "devicePort";
	/** 通道总数 */
	public final static String TOTAL_COUNT = "chanTotal";
	/** 报警是否开启 */
	public final static String ALARM_OPEN = "alarmOpen";
	/** 报警数 */
	public static final String ALARM_COUNT = "alarmCount";
	/** 设备型号 */
	public final static String DEVICE_INFO = "deviceInfo";
	/** 用户权限 */
	public final static String VERIFICATION = "veri";
	/** 是否有锁 */
	public final static String LOCKABLE = "lockable";
	/** 锁时间 */
	public final static String LOCKINTERVALTIME = "lockintervaltime";
	/** 主次码流 */
	public final static String OWSP_STREAMTYPE = "owspstreamtype";
	/** 设备类型 */
	public final static String DEVICE_TYPE_SELECT = "deviceType";
	/**记录休眠设备**/
	public final static String SHUTDOWN_SESSION="shutdown_session";
	/** 自增ID */
	public static final String AUTOID = "autoid";

	/**
	 * Not a table column: EyeDeviceManager uses it as the name of its SharedPreferences file.
	 */
	public static final String SHAREFILE = "sharefile";

	/**
	 * deviceName is the primary key, so a second row with an existing name cannot be inserted.
	 * autoid is never set by makeContentValues and stays null in every row written here.
	 */
	private String createTableSQL = "create table if not exists "
			+ tableName
			+ "("
			+ RECORD_NAME
			+ " nvarchar(20) primary key,"
			+ IPADDRESS
			+ " nvarchar(20),"
			+ PORT
			+ " integer,"
			+ USERNAME
			+ " nvarchar(20),"
			+ PASSWORD
			+ " nvarchar(20),"
			+ TOTAL_COUNT
			+ " integer,"
			+ ALARM_OPEN
			+ " integer,"
			+ ALARM_COUNT
			+ " integer,"
			+ DEVICE_INFO
			+ " nvarchar(20),"
			+ VERIFICATION
			+ " integer,"
			+ VERSION
			+ " integer,"
			+ AUTOID
			+ " nvarchar(20),"
			+ GOOUID
			+ " nvarchar(20),"
			+ SERVERINDEX
			+ " nvarchar(20),"
			+ LOCKABLE
			+ " integer,"
			+ LOCKINTERVALTIME
			+ " integer,"
			+ OWSP_STREAMTYPE
			+ " integer,"
			+ DEVICE_TYPE_SELECT+" integer," 
			+ SHUTDOWN_SESSION+" integer" + ")";


	public SqlHelper() {
		db = SQLiteDatabase.openOrCreateDatabase(DBPath, null);
		// The version is only logged; no upgrade step runs, and an existing table keeps whatever
		// columns it already has.
		int version = db.getVersion();
		Log.i(TAG, "db version is : " + version);		
		boolean existTable = isExistTable(tableName);
		if (!existTable) {
			db.execSQL(createTableSQL);
		}
	}

	/**
	 * Counts sqlite_master entries of type table with this exact name; the name is trimmed and
	 * placed inside single quotes in the SQL text.
	 */
	private boolean isExistTable(String tablename) {
		if (null == tablename) {
			throw new IllegalArgumentException(
					"tablename could not be NULL");
		}
		Cursor cursor = null;
		boolean exist = false;
		try {
			String sq = "select count(*) as c from Sqlite_master where type='table' and name='"
					+ tablename.trim() + "'";
			cursor = db.rawQuery(sq, null);
			if (cursor.moveToNext()) {
				int count = cursor.getInt(0);
				if (count > 0) {
					exist = true;
				}
			}
		} catch (Exception e) {
			// Any failure leaves exist false, so the constructor runs the create statement; its
			// "if not exists" keeps that harmless when the table is really there.
			e.printStackTrace();
		} finally {
			if (null != cursor && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return exist;
	}

	@Override
	protected void finalize() throws Throwable {
		close();
		super.finalize();
	}

	/**
	 * Maps each argument to the column of the same meaning; the order of the arguments must match
	 * the order in insert and update, since all three take the same long list.
	 */
	private ContentValues makeContentValues(String recordname, String username,
			String password, String ipAddress, int port, int total_count,
			int alarm_open, int alarm_count, String deviceId, int verification,
			int version, String gooUID, String serverIndex, int lockable,
			int lockintervaltime, int owspstreamtype, int deviceTypeSelect,int shutdown) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(RECORD_NAME, recordname);
		initialValues.put(USERNAME, username);
		initialValues.put(PASSWORD, password);
		initialValues.put(IPADDRESS, ipAddress);
		initialValues.put(PORT, port);
		initialValues.put(TOTAL_COUNT, total_count);
		initialValues.put(ALARM_OPEN, alarm_open);
		initialValues.put(ALARM_COUNT, alarm_count);
		initialValues.put(DEVICE_INFO, deviceId);
		initialValues.put(VERIFICATION, verification);
		initialValues.put(VERSION, version);
		initialValues.put(GOOUID, gooUID);
		initialValues.put(SERVERINDEX, serverIndex);
		initialValues.put(LOCKABLE, lockable);
		initialValues.put(LOCKINTERVALTIME, lockintervaltime);
		initialValues.put(OWSP_STREAMTYPE, owspstreamtype);
		initialValues.put(DEVICE_TYPE_SELECT, deviceTypeSelect);
		initialValues.put(SHUTDOWN_SESSION, shutdown);
		return initialValues;

	}

	public long insert(String recordname, String username, String password,
			String ipAddress, int port, int total_count, int alarm_open,
			int alarm_count, String deviceId, int veri, int version,
			String gooUID, String serverIndex, int lockable,
			int lockintervaltime, int owspstreamtype, int deviceTypeSelect,int shutdown) {
		ContentValues val = makeContentValues(recordname, username, password,
				ipAddress, port, total_count, alarm_open, alarm_count, deviceId,
				veri, version, gooUID, serverIndex, lockable, lockintervaltime,
				owspstreamtype, deviceTypeSelect,shutdown);
		// SQLiteDatabase.insert returns the new row id, or -1 when the insert fails, for example
		// on a duplicate deviceName.
		return db.insert(tableName, null, val);
	}

	public void update(String where, String recordname, String username,
			String password, String ipAddress, int port, int total_count,
			int alarm_open, int alarm_count, String deviceId, int veri,
			int version, String gooUID, String serverIndex, int lockable,
			int lockintervaltime, int owspstreamtype, int deviceTypeSelect,int shutdown) {
		ContentValues val = makeContentValues(recordname, username, password,
				ipAddress, port, total_count, alarm_open, alarm_count, deviceId,
				veri, version, gooUID, serverIndex, lockable, lockintervaltime,
				owspstreamtype, deviceTypeSelect,shutdown);
		// The where text goes into the SQL as given, with no bound arguments, so the caller must
		// quote and escape any name it contains.
		db.update(tableName, val, where, null);
	}

	public void delete(String selection) {
		// A null selection deletes every row in the table.
		db.delete(tableName, selection, null);
	}

	/**
	 * Scans all rows and compares column 0 with equals, so the match is exact and case-sensitive;
	 * it returns true at the first hit and closes the cursor on both paths.
	 */
	public boolean query(String recordname) {
		Cursor cursor = db.query(tableName, null, null, null, null, null, null,null);
		if (cursor.moveToFirst()) {
			do {
				String rcName = cursor.getString(0);
				if (rcName.equals(recordname)) {
					cursor.close();
					return true;
				}
			} while (cursor.moveToNext());
		}
		cursor.close();
		return false;
	}

	/**
	 * Returns null, not an empty array, when the table has no rows; otherwise the names appear in
	 * the order the query returns them.
	 */
	public String[] getList() {
		Cursor cursor = db.query(tableName, null, null, null, null, null, null,null);
		int iCount = 0;
		String[] recordnames = null;
		if (cursor.moveToFirst()) {
			ArrayList<String> devices = new ArrayList<String>();
			do {
				devices.add(cursor.getString(0));
				++iCount;
			} while (cursor.moveToNext());
			if (iCount != 0) {
				recordnames = new String[iCount];
				for (int i = 0; i < iCount; ++i) {
					recordnames[i] = devices.get(i);

				}
			}
		}
		cursor.close();
		return recordnames;
	}

	public void close() {
		if (db != null) {
			if (db.isOpen()) {
				db.close();
			}

		}
	}

	/**
	 * Synchronized so that two scans on one helper do not run at the same time; the finally block
	 * closes the cursor even if the callback throws.
	 */
	public synchronized void iterate(IterateCallBack callback) {
		if (callback != null) {
			Cursor cursor = db.query(tableName, null, null, null, null, null, null,null);
			try {
				if (cursor.moveToFirst()) {
					do {
						callback.onIterate(cursor);
					} while (cursor.moveToNext());
				}
			} finally {
				cursor.close();
			}
		}
	}

}
