package com.sydefen.net;

import com.google.gson.JsonObject;

/** The decoded answer of a push server request: its "re" code and the whole object, or a failure. */
public interface INetCallBack {
	void onFailed();

	void onSucccessed(int result, JsonObject jsonObject);
}
