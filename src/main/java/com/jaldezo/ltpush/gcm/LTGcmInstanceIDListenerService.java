package com.jaldezo.ltpush.gcm;

import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.iid.InstanceIDListenerService;
import com.sydefen.utils.LogUtil;

public class LTGcmInstanceIDListenerService extends InstanceIDListenerService
{
    private static final String TAG = "MyInstanceIDLS";

    /**
     * 该方法会在标记InstanceID token 过期时意外触发。意思是告知你的app应该获取新的token。此回调覆盖默认的方法实现。
     * Called if InstanceID token is updated. This may occur if the security of
     * the previous token had been compromised. Note that this is called when the InstanceID token
     * is initially generated so this is where you would retrieve the token.
     */
    @Override
    public void onTokenRefresh()
    {
        Log.i(TAG, "-----onTokeRefresh-----");
        // Fetch updated Instance ID token and notify our app's server of any changes (if applicable).
        Intent intent = new Intent(this, RegistrationIntentService.class);
        // Token fetching goes through RegistrationIntentService, the same service LTGcmPush.start
        // launches, so a refresh follows the first-registration path.
        startService(intent);

        // This Toast appears on every token refresh.
        Toast.makeText(getApplicationContext(), "token refresh", Toast.LENGTH_SHORT).show();
        LogUtil.print2(this, TAG, "onTokeRefresh \r\n", "onTokeRefresh");
    }
}
