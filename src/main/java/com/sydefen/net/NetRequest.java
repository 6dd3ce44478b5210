/*
 * Sends bean-based requests through the shared HttpUtil: a bean is serialized to JSON with Gson,
 * encoded, and sent either as a GET query parameter or as a POST body. The reply is decoded by the
 * same encoder object and parsed, and it must be a JSON object with a non-null re field. That
 * field's integer value goes to the success path; an empty, unparsable or re-less reply goes to
 * onFailed instead. alarmSet and userAuth wrap this to report a single INetResponse code, with
 * COMMUNICATE_ERROR on failure. test and getHistoryAlarmFiles post byte data synchronously and
 * only log the decoded reply.
 */
package com.sydefen.net;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sydefen.LTJNYJBase64_RC4;
import com.sydefen.utils.LogUtil;
import com.sydefen.utils.RC4_Base64_encode_decode;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class NetRequest<T> {
    private static final String TAG = "NetRequest";
    private HttpUtil httpUtil;
    /**
     * volatile lets the double-checked creation in getInstanse publish a fully built instance to
     * other threads.
     */
    private static volatile  NetRequest singleton;

    /**
     * Binds the shared HttpUtil, so asynchronous calls from here go through its single callback
     * queue and timeout.
     */
    private NetRequest() {
        if (httpUtil == null) {
            httpUtil = HttpUtil.getInstance();
        }
    }

    /**
     * The unlocked check avoids locking once the instance exists; the second check inside the lock
     * stops two threads from both creating one. The instance is typed with Object, so any bean can
     * be passed.
     */
    public static NetRequest<Object> getInstanse() {
        if (singleton == null) {
            synchronized (NetRequest.class) {
                if (singleton == null) {
                    singleton = new NetRequest<Object>();
                }
            }
        }
        return singleton;
    }


    /**
     * GET variant: the encode3 output is appended as the c query parameter, and the reply is run
     * through decode3 in the callback on the main thread.
     */
    private void netRequest(T bean, String requestURL, final INetCallBack response) {
        Gson gson = new Gson();
        String json = gson.toJson(bean);
        LogUtil.print(null, "HTTP_REQUST", "src json ="+json, json);
        // Final so the callback can reuse it: the reply is decoded by the same object that encoded
        // the request.
        final RC4_Base64_encode_decode encode_decode = new RC4_Base64_encode_decode();
        String encoderResult = encode_decode.encode3(json.toString());
        httpUtil.get(requestURL + "?c=" + encoderResult, new HttpUtil.IGetHttpResult() {
            @Override
            public void onGetHttpResult(String results) {
                // A blank body, such as an empty reply, fails without being decoded.
                if (results.trim().length() < 1) {
                    response.onFailed();
                } else {
                    String decoderResult = encode_decode.decode3(results);
                    try {
                        JsonParser parser = new JsonParser();
                        JsonElement jsonEl = parser.parse(decoderResult);
                        if (jsonEl.isJsonNull() || !jsonEl.isJsonObject())
                            response.onFailed();
                        else {
                            JsonObject jsonObj = jsonEl.getAsJsonObject();
                            // re must be present and not JSON null; getAsInt also accepts a string
                            // primitive, so "re":"6" yields 6, while a non-numeric value throws
                            // and ends in onFailed.
                            if (jsonObj.isJsonNull() || !jsonObj.has("re") || jsonObj.get("re").isJsonNull()) {
                                response.onFailed();
                            } else {
                                int re = jsonObj.get("re").getAsInt();
                                response.onSucccessed(re, jsonObj);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        response.onFailed();
                    }
                }
            }
        });
    }

    /**
     * POST variant of netRequest with the same checks and callbacks: the bean goes out through
     * encode2 as a form-mode body, the reply is read with decode2, and the URL and each failure
     * are logged.
     */
    private void netRequest2(T bean, String requestURL, final INetCallBack response) {
        Gson gson = new Gson();
        String json = gson.toJson(bean);
        LogUtil.print(null, "HTTP_REQUST", "URL ="+requestURL, requestURL);
        LogUtil.print(null, "HTTP_REQUST", "src json ="+json, json);
        final RC4_Base64_encode_decode encode_decode = new RC4_Base64_encode_decode();
        String encoderResult = encode_decode.encode2(json.toString());
        httpUtil.post(requestURL, encoderResult, new HttpUtil.IGetHttpResult() {
            @Override
            public void onGetHttpResult(String results) {
                if (results.trim().length() < 1) {
                    Log.e(TAG, "result lenth <1");
                    response.onFailed();
                } else {
                    String decoderResult = encode_decode.decode2(results);
                    try {
                        JsonParser parser = new JsonParser();
                        JsonElement jsonEl = parser.parse(decoderResult);

                        if (jsonEl.isJsonNull() || !jsonEl.isJsonObject()) {
                            Log.e(TAG, "jsonObj null");
                            response.onFailed();
                        } else {
                            JsonObject jsonObj = jsonEl.getAsJsonObject();
                            if (jsonObj.isJsonNull() || !jsonObj.has("re") || jsonObj.get("re").isJsonNull()) {
                                Log.e(TAG, "jsonObj null");
                                response.onFailed();
                            } else {
                                int re = jsonObj.get("re").getAsInt();
                                response.onSucccessed(re, jsonObj);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        response.onFailed();
                    }
                }
            }
        });
    }

    /**
     * Reports the server's re value through the POST path to the alarm URL, or COMMUNICATE_ERROR
     * (-1) when the exchange or parsing fails.
     */
    public void alarmSet(T bean, final INetResponse response) {
        netRequest2(bean, INetResponse.ALARM_SET_URL, new INetCallBack() {
            @Override
            public void onFailed() {
                response.onResult(INetResponse.COMMUNICATE_ERROR);
            }

            @Override
            public void onSucccessed(int result, JsonObject jsonObject) {
                response.onResult(result);
            }
        });
    }

    /**
     * Same reporting as alarmSet, but the bean goes to the auth URL as a GET query parameter.
     */
    public void userAuth(T bean, final INetResponse response) {
        netRequest(bean, INetResponse.AUTH, new INetCallBack() {
            @Override
            public void onFailed() {
                response.onResult(INetResponse.COMMUNICATE_ERROR);
            }

            @Override
            public void onSucccessed(int result, JsonObject jsonObject) {
                response.onResult(result);
            }
        });
    }


    /**
     * Runs synchronously on the calling thread: posts the encodeWithRC4 bytes of a fixed ReqBean
     * and logs the decoded reply. On failure, post returns the error JSON as bytes, and those are
     * decoded too.
     */
    public void test() {
        String requestURL = "http://history.sdkhost.example:8080/storageweb/GetAlarmCountReq.jsp";

        ReqBean bean = new ReqBean();
        bean.devId = "bl090c7ea8";
        bean.startTime = "1970-01-01 08:00:01";
        bean.endTime = "2016-04-25 20:00:02";
        bean.id = 1;
        Gson gson = new Gson();
        String json = gson.toJson(bean);

        //加密
        byte[] encodeData = LTJNYJBase64_RC4.encodeWithRC4(json.toString());
        Log.i(TAG, "encodeData = " + encodeData);
        HttpUtil httpUtil = HttpUtil.getInstance();

        byte[] result = httpUtil.post(requestURL, encodeData);
        String decodeResult = LTJNYJBase64_RC4.decodeWithRC4(result);
        Log.i(TAG, "decodeResult = " + decodeResult);
    }

    /**
     * Builds {"id":1,"alarmIdList":[213268,213306]}, posts its encodeWithRC4 bytes synchronously
     * on the calling thread and logs the decoded reply.
     */
    public void getHistoryAlarmFiles() {
        String requestURL =
                "http://history.sdkhost.example:8080/storageweb/DownFileInfoReq.jsp";
        ArrayList<Long> alarmIds = new ArrayList<Long>();
        alarmIds.add(213268L);
        alarmIds.add(213306L);
        JSONObject jsonObj = new JSONObject();
        // JSONObject.put declares a checked JSONException, hence the try; if it throws, the partly
        // built object is still sent.
        try {
            jsonObj.put("id", 1);
            JSONArray ja = new JSONArray();
            for (int i = 0; i < alarmIds.size(); i++) {
                ja.put(alarmIds.get(i));
            }
            jsonObj.put("alarmIdList", ja);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.i(TAG, "---:" + jsonObj.toString());
        byte[] sendData = LTJNYJBase64_RC4.encodeWithRC4(jsonObj.toString());
        byte[] returnByte = httpUtil.post(requestURL, sendData);
        // Replies shorter than two bytes, including an empty one, are neither decoded nor logged.
        if (returnByte.length >= 2) {
            String jsonStr = LTJNYJBase64_RC4.decodeWithRC4(returnByte);
            Log.i(TAG, "返回：" + jsonStr);
        }
    }

    /**
     * Gson writes these fields under their own names, such as devId and startTime, to form the
     * JSON that test sends.
     */
    class ReqBean {
        public String devId;
        public String startTime;//格式：yyyy-MM-dd HH:mm:ss
        public String endTime;//格式：yyyy-MM-dd HH:mm:ss
        public int id;
    }
}
