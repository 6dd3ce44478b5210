/*
 * Every field is a String except alarmType, and each one stays null (0 for alarmType) until its
 * setter runs. Senders fill the object through the setters and put it in the intent. Receivers
 * recover it with getAlarmMessage. Being Serializable, the whole object, including the fields that
 * have no getter, travels in the extra.
 */
package com.sydefen.service;

import android.content.Intent;

import java.io.Serializable;

/**
 * One pushed alarm as the push layer parsed it; broadcast in the "Push_Data" extra. alarmType
 * tells the form: 0 a 433 sensor alarm, 1 a device alarm, 2 a prompt.
 */
public class AlarmMessage implements Serializable {
	/**
	 * Fixed at 1 so that added fields keep older serialized copies readable. Changing it makes
	 * those copies fail with InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;
	private String orgAlarmInfo;
	private int alarmType;
	private String alarminfo;
	private String companyID;
	private String gid;
	private String typeCode;
	private String certificate;
	private String deviceName;
	private String channelId;
	private String typeName;
	private String alarmTime;
	private String sensorName;
	private String gatewayId;
	private String token;
	private String ptype;
	private String message;
	private String remark;
	private String pemname;

	/** The alarm in the intent's "Push_Data" extra, or null when it holds none. */
	public static AlarmMessage getAlarmMessage(Intent intent) {
		// A missing extra yields null, and null is never an instance. So a missing extra and one
		// of another class both return null instead of throwing ClassCastException.
		if (intent == null || !(intent.getSerializableExtra("Push_Data") instanceof AlarmMessage))
			return null;
		return (AlarmMessage) intent.getSerializableExtra("Push_Data");
	}

	public String getOrgAlarmInfo() {
		return orgAlarmInfo;
	}

	public void setOrgAlarmInfo(String orgAlarmInfo) {
		this.orgAlarmInfo = orgAlarmInfo;
	}

	public int getAlarmType() {
		return alarmType;
	}

	/**
	 * Stored as given: nothing checks the value against the three forms.
	 */
	public void setAlarmType(int alarmType) {
		this.alarmType = alarmType;
	}

	public String getAlarminfo() {
		return alarminfo;
	}

	/**
	 * alarminfo is separate from orgAlarmInfo; setting one leaves the other unchanged.
	 */
	public void setAlarminfo(String alarminfo) {
		this.alarminfo = alarminfo;
	}

	public void setCompanyID(String companyID) {
		this.companyID = companyID;
	}

	public String getGid() {
		return gid;
	}

	public void setGid(String gid) {
		this.gid = gid;
	}

	public void setTypeCode(String typeCode) {
		this.typeCode = typeCode;
	}

	public void setCertificate(String certificate) {
		this.certificate = certificate;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	public String getChannelId() {
		return channelId;
	}

	public void setChannelId(String channelId) {
		this.channelId = channelId;
	}

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	public String getAlarmTime() {
		return alarmTime;
	}

	public void setAlarmTime(String alarmTime) {
		this.alarmTime = alarmTime;
	}

	public void setSensorName(String sensorName) {
		this.sensorName = sensorName;
	}

	public void setGatewayId(String gatewayId) {
		this.gatewayId = gatewayId;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public void setPtype(String ptype) {
		this.ptype = ptype;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public void setPemname(String pemname) {
		this.pemname = pemname;
	}
}
