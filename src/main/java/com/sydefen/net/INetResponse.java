/*
 * Callback that receives one integer result of a network request, along with the endpoint URLs and
 * result codes it is used with; COMMUNICATE_ERROR marks an exchange that gave no usable reply.
 */
package com.sydefen.net;

import com.sydefen.LTConfigure;
import com.sydefen.LTConstants;

public interface INetResponse {
    public static final String AUTH = "http://version.sdkhost.example/g_sdkauth.php";
    /**
     * The host is chosen by the ordinal of the configured company value.
     */
    public final static String ALARM_SET_URL = "http://" + LTConstants.ALARM_BASIC[LTConfigure.CURRENT_COMPANY.ordinal()] + "/pda_mao_api.php";

    public static final int COMMUNICATE_ERROR = -1;
    public static final int REQUEST_COMPLETE = 100;
    public static final int SUCCESSFUL = 1;
    public static final int FAILURE = 2;
    public static final int PARAMETER_ERROR = 3;
    public static final int DEVICE_INFO_ERROR = 4;
    public static final int ILLEGAL_KEY = 5;
    public static final int TOKEN_ERROR = 6;
    public static final int ERROR_KEY = -10;

    public void onResult(int resultCode);
}
