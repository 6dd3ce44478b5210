/*
 * Callback contract for queued device requests. ProtocolRequest reports TLV_T_CONNECT_FAILED and
 * TLV_T_TIME_OUT through onFailed, and ProtocolTask compares send results against
 * TLV_T_SEND_SUCCESS.
 */
package com.jaldezo.base.protocol.net;

public interface IProtocolResponse {
	public static final int TLV_T_LOGIN_SUCCESS = 1;
	public static final int TLV_T_LOGIN_ERR_INFO = 2;
	public static final int TLV_T_CONNECT_FAILED = 3;
	public static final int TLV_T_TIME_OUT = 4;
	public static final int TLV_T_SEND_SUCCESS = 0;
	public static final int RESULT_SUCCESSED = 100;
	public static final int TLV_T_LOGIN_FAILED = -10;
	
	
	public void onSuccessed(int resultType,Object object);
	public void onFailed(int error);
	
}
