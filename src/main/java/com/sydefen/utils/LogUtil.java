/*
 * Writes status lines to the Android log under a tag built from the SDK version and the caller's
 * tag, picking the debug or the normal text by LTConstants.DEBUG_MODE. In debug mode the debug
 * text is also broadcast within the app's own package, through PushServices for print or directly
 * from a Context for print2.
 */
package com.sydefen.utils;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.sydefen.LTConfigure;
import com.sydefen.LTConstants;
import com.sydefen.service.PushServices;

import java.util.Calendar;

public class LogUtil{
    public static void print(PushServices instance,String TAG,String debugMsg,String normal){
        
    	if(LTConstants.DEBUG_MODE){
    		// With SDK_VERSION "1.0" and TAG "X" the log tag is "V-1.0-X".
    		Log.i("V-"+LTConfigure.SDK_VERSION+"-"+TAG, debugMsg);
    		// Without a service instance the text is only logged, not broadcast.
    		if(instance !=null){
    			instance.sendStatusBroadcast(debugMsg);
    		}
    	}else{
    		Log.i("V-"+LTConfigure.SDK_VERSION+"-"+TAG, normal);
    	}
    }
    
    public static void print2(Context context,String TAG,String debugMsg,String normal){
        
        if(LTConstants.DEBUG_MODE){
            Log.i("V-"+LTConfigure.SDK_VERSION+"-"+TAG, debugMsg);
            // Unlike print, there is no null check, so context must be non-null in debug mode.
            sendStatusBroadcast(context, debugMsg);
        }else{
               Log.i("V-"+LTConfigure.SDK_VERSION+"-"+TAG, normal);
        }
    }
    /**
     * 发送一个广播来更新log状态
     */
    public static void sendStatusBroadcast(Context context,String Message)
    {
        Intent mIntent = new Intent("com.sydefen.service.GPushStatus");
        // Limits delivery to receivers inside this app's package.
        mIntent.setPackage(context.getPackageName());
        String info;
        Calendar c = Calendar.getInstance();
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);
        int second = c.get(Calendar.SECOND);
        int msecond = c.get(Calendar.MILLISECOND);
        // Fields are not zero-padded: 09:05:03.007 yields "9:5:3:7 -- " followed by the message.
        info = hour+":"+minute+":"+second+":"+msecond+" -- "+Message;        
        mIntent.putExtra("LOG_STATUS",info);
        context.sendBroadcast(mIntent);
    }
}
