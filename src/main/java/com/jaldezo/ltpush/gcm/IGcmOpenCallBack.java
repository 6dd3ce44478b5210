package com.jaldezo.ltpush.gcm;

/**
 * LTGcmPush calls this from its local broadcast receiver, on the main thread.
 */
public interface IGcmOpenCallBack
{
    /**
     * GCM 注册成功后，回调，如果flag false 说明注册失败，返回的token是空的，否则token是有效的
     * @param flag
     * @param token
     */
    public void gcmOpenCallBack(boolean flag, String token);
}
