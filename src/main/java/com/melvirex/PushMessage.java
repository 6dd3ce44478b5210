/*
 * Carries one alarm or typed message as a Serializable object, so PushReceiver can put it into an
 * Intent extra. One constructor fills only the type and message, the other only the alarm fields,
 * and the group left unset stays null or zero. PushId defaults to the creation time in
 * milliseconds as a decimal string.
 */
package com.melvirex;

import java.io.Serializable;

public class PushMessage implements Serializable {
	private static final long serialVersionUID = 1L;
	public int m_type;
	public String m_message;
	public String PushId = System.currentTimeMillis() + "";
	public String alarminfo;
	public String recordName;
	public String channelId;
	public String alarmTime;
	public String gid;
	public String type;

	public boolean isHaveWatched() {
		return haveWatched;
	}

	public void setHaveWatched(boolean haveWatched) {
		this.haveWatched = haveWatched;
	}

	public boolean haveWatched;

	public PushMessage() {
		super();
	}

	public PushMessage(int mtype, String mmess) {
		super();
		this.m_type = mtype;
		this.m_message = mmess;
	}

	public PushMessage(String info, String name, String channelId,
			String alarmTime, String gid, String type, boolean haveWatched) {
		super();
		this.alarminfo = info;
		this.recordName = name;
		this.channelId = channelId;
		this.alarmTime = alarmTime;
		this.gid = gid;
		this.type = type;
		this.haveWatched = haveWatched;
	}

	public String alarminfo() {
		return alarminfo;
	}

	public String recordName() {
		return recordName;
	}

	public String channelId() {
		return channelId;
	}

	/**
	 * Returns a formatted copy and leaves the field unchanged. Each insert index counts the
	 * separators already added, so 12345678901234 becomes 1234-56-78 90:12:34. The field needs at
	 * least 12 characters or insert throws StringIndexOutOfBoundsException, and a null field
	 * throws NullPointerException.
	 */
	public String alarmTime() {
		StringBuilder stringBuilder = new StringBuilder(alarmTime);
		stringBuilder.insert(4, "-").insert(7, "-").insert(10, " ")
				.insert(13, ":").insert(16, ":");
		return stringBuilder.toString();
	}

	public int mtype() {
		return m_type;
	}

	public String message() {
		return m_message;
	}

	public String gid() {
		return gid;
	}

	public String type() {
		return type;
	}
}
