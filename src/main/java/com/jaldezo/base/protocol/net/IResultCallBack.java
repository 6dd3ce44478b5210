package com.jaldezo.base.protocol.net;

/**
 * onSucceed gets the parsed reply object; onFailed gets a device or transport code.
 */
public interface IResultCallBack {
	/*
	 *Object resultObj 该参数是个接口数据对象
	 */
	void onSucceed(Object resultObj);
	/*
	 *int errorCode 错误码
	 */
	void onFailed(int errorCode);
}
