/*
 * Stores device-to-push-server entries in a one-table SQLite database and reads the usable ones
 * back as PushItemInfo objects. The constructor opens a writable database that stays open until
 * close. insertPushInfo replaces earlier rows for the same device id, and getAllData refills a
 * caller's list from every row.
 */
package com.sydefen.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.List;

public class PushSqlite {
	private PushDBHelper helper = null;
	private SQLiteDatabase db = null;

	private static final int SCHEMA_VERSION = 2;
	private static final String PUSH_DB_NAME= "pushInfo.db";
	private static final String PUSH_TABLE_NAME = "pushInfo_table";
	private static final String PUSH_DB_DEV_ID= "dev_id";
	private static final String PUSH_DB_PUSH_IP= "push_ip";
	private static final String PUSH_DB_PUSH_PORT = "push_port";

	public PushSqlite(Context context) {
		helper = new PushDBHelper(context);
		db = helper.getWritableDatabase();
	}

	public void insertPushInfo(String sDevId,String sPushIp,int nPushPort) {
		// Deleting first keeps at most one row per device id among rows written by this method.
		deletePushInfo(sDevId);
		ContentValues cv = new ContentValues();
		cv.put(PUSH_DB_DEV_ID, sDevId);
		cv.put(PUSH_DB_PUSH_IP, sPushIp);
		// The port column is text, so the number is stored as its string form and read back with
		// getInt.
		cv.put(PUSH_DB_PUSH_PORT, String.valueOf(nPushPort));
		db.insert(PUSH_TABLE_NAME, null, cv);
	}

	public void deletePushInfo(String sDevId) {
		String where = PUSH_DB_DEV_ID + " = ?";
		String[] whereValue = { sDevId };
		db.delete(PUSH_TABLE_NAME, where, whereValue);
	}

	public void getAllData(List<PushItemInfo> PushInfoList) {
		// The list is cleared even when the table is empty, so stale entries never survive a
		// reload.
		PushInfoList.clear();
        // 表名不能作为绑定参数，直接拼接常量表名
        Cursor cursor = db.rawQuery("select * from " + PUSH_TABLE_NAME, null);
		while (cursor.moveToNext()) {          
            // Indexes 0, 1 and 2 follow the column order declared in onCreate, which select *
            // returns.
            String sDevId = cursor.getString(0);
            String sPushIp = cursor.getString(1);
            int nPushPort = cursor.getInt(2);
            // Rows with a null or empty id or IP, or a port below 1 such as the unset value -1,
            // are skipped.
            if(sDevId!=null && !sDevId.equals("") 
                    && sPushIp!=null && !sPushIp.equals("") 
                    && nPushPort >=1){
                PushItemInfo pushItemInfo = new PushItemInfo(sDevId, sPushIp, nPushPort);
                PushInfoList.add(pushItemInfo);
            }
        }
        cursor.close();
	}
	/**
	 * The database closes before its helper; both are nulled, so a second call does nothing.
	 */
	public void close() {
		if (db != null) {
			db.close();
			db = null;
		}
		if (helper != null) {
			helper.close();
			helper = null;
		}
	}
    public class PushDBHelper extends SQLiteOpenHelper {
        private Context mContext;

        public PushDBHelper(Context context) {
            super(context , PUSH_DB_NAME , null , SCHEMA_VERSION);
            mContext = context;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            String sql = "CREATE TABLE IF NOT EXISTS "+PUSH_TABLE_NAME+
                    " ("+PUSH_DB_DEV_ID+" text, "+PUSH_DB_PUSH_IP+" text, "+PUSH_DB_PUSH_PORT+" text);";
            db.execSQL(sql);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Any schema version increase drops the table with all stored rows and recreates it
            // empty.
            if (oldVersion < newVersion ){
                dropTable(db, PUSH_TABLE_NAME);
                onCreate(db);
            }
        }
        private void dropTable(SQLiteDatabase db, String table) {
           db.execSQL("drop table if exists " + table);
        }

    }
}
