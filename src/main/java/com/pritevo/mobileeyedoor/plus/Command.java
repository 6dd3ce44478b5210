/*
 * Holds integer constants for the device protocol: result codes and the T-field values of TLV
 * messages. Most requests are paired with a response one higher, but version info answers with 39,
 * one lower than its request 40.
 */
package com.pritevo.mobileeyedoor.plus;

class Command {

	// class varibles
	static final int _RESPONSECODE_SUCC = 1;
	static final int _RESPONSECODE_USER_PWD_ERROR = 2;
	static final int _RESPONSECODE_PERMISSION_DENIED = 35;

	// TLV 消息 T 字段值

	static final int TLV_T_LOGIN_REQ = 41; // 登录请求

	static final int TLV_T_LOGIN_RSP = 42; // 登录响应
	static final int TLV_T_VERSION_INFO = 40;
	static final int TLV_T_VERSION_INFO_RSP = 39;
	static final int TLV_T_DEVICE_INFO = 70;
	static final int TLV_T_DEVICE_INFO_RSP = 71;
	static final int TLV_T_RENEW_PASSWORD_REQ = 449;
	static final int TLV_T_RENEW_PASSWORD_RSP = 450;
	static final int TLV_T_DEVICE_RESTART_REQ = 465;
	static final int TLV_T_DEVICE_RESTART_RSP = 466;
	static final int TLV_T_DEVICESERVER_GET_REQ = 467;
	static final int TLV_T_DEVICESERVER_GET_RSP = 468;
	static final int TLV_T_DEVICESERVER_SET_REQ = 469;
	static final int TLV_T_DEVICESERVER_SET_RSP = 470;
	static final int TLV_T_GET_USERLIST_REQ = 471;
	static final int TLV_T_GET_USERLIST_RSP = 472;
	static final int TLV_T_SET_USERLIST_REQ = 473;
	static final int TLV_T_SET_USERLIST_RSP = 474;
	static final int TLV_T_TIMESYNREQ = 1007;
	static final int TLV_T_TIMESYNRSP = 1008;
	/**
	 * Sent back in place of a normal response when the other side does not recognize a message
	 * type.
	 */
	static final int TLV_T_NOTRECOGNIZE = 1006; // 不能识别消息
	
	static final int TLV_T_RENEW_UNLOCKPWD_REQ = 477;
	static final int TLV_T_RENEW_UNLOCKPWD_RSP = 478;
}
