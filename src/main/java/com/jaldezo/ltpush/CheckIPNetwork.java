/*
 * Runs on its own thread and posts a small JSON request to an IP lookup service, and when the
 * reply is HTTP 200 it reads the caller's public IP and country code from the JSON body. It then
 * sends two broadcasts limited to the app's own package. The first carries the country code and IP
 * under the public extra keys, which receivers such as the wrapper's strategy receiver read. The
 * second carries a status log line. Nothing is returned, so callers start the thread and listen
 * for the broadcasts.
 */
package com.jaldezo.ltpush;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.sydefen.LTConstants;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckIPNetwork extends Thread {



    /**
     * Action of the result broadcast, so receivers must filter on this exact string to get the IP
     * and country code.
     */
    public static final String LTPUSH_CHECK_IP_NETWORK="LTPUSH_CHECK_IP_NETWORK";
    public static final String SELF_IP="SELF_IP";
    public static final String COUNTRY_CODE="COUNTRY_CODE";

    /**
     * Used only for its package name and to send broadcasts, so it must stay valid until run
     * finishes.
     */
    private Context mContext;

    public CheckIPNetwork(Context mContext) {
        this.mContext = mContext;
    }
    @Override
    public void run() {

        JSONObject reqInfo = new JSONObject();
        try {
            // The body holds one fixed "to" field; if put fails, the empty object is still posted.
            reqInfo.put("to", "v12.push-service.example/getIpAndCountryCode");
        } catch (JSONException e) {
            Log.e("CheckNetwork", "Failed to build JSON body ");
        }
        HttpRequest httpRequest = new HttpRequest();
        httpRequest.setHeader("Content-Type", "application/json");
        try {
            httpRequest.doPost("http://" + LTConstants.CHECK_IP_HOST + "/getIpAndCountryCode.php", reqInfo.toString(),
                    "NetworkStateChange");
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Any other status sends no broadcast at all.
        if(httpRequest.getResponseCode()==200){

            JSONObject jsonMsg;
            try {
                // A body that is not JSON, or one missing "ip" or "country_code", jumps to the
                // catch below, which logs the raw body and sends neither broadcast.
                jsonMsg = new JSONObject(httpRequest.getResponseBody());
                Log.i("CheckNetwork",jsonMsg.toString());
                String strIP = jsonMsg.getString("ip");
                String strCode = jsonMsg.getString("country_code");
                if("CN".equalsIgnoreCase(strCode)){

                }
                Intent intentService = new Intent(LTPUSH_CHECK_IP_NETWORK);
                // setPackage keeps delivery inside this app.
                intentService.setPackage(mContext.getPackageName());
                intentService.putExtra(COUNTRY_CODE, strCode);
                intentService.putExtra(SELF_IP, strIP);
                mContext.sendBroadcast(intentService);
                Intent mIntent = new Intent("com.sydefen.service.GPushStatus");
                mIntent.setPackage(mContext.getPackageName());
                String strMsg="NetworkStateReceiver changed! self ip : " + strIP;
                mIntent.putExtra("LOG_STATUS", strMsg);
                mContext.sendBroadcast(mIntent);
            } catch (JSONException e) {
                Log.e("CheckNetwork", "Failed to parse server response:\n" + httpRequest.getResponseBody());
            }
        }


    }
}
