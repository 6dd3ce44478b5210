/*
 * Receives GCM downstream messages and turns each string payload into an AlarmMessage that it
 * broadcasts within the app. onMessageReceived passes the "message" value to AnalyticInformation.
 * That method chooses one of three parsers from the string's brackets, and each parser splits the
 * string on "|" and fills different AlarmMessage fields. Every parser ends with the same
 * broadcast: action "com.sydefen.service.GPushServices", limited to this package, with the message
 * under the extra "Push_Data".
 */
package com.jaldezo.ltpush.gcm;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.gcm.GcmListenerService;
import com.sydefen.service.AlarmMessage;
import com.sydefen.utils.LogUtil;

public class LTGcmListenerService extends GcmListenerService
{
    private static final String TAG = "LTGcmListenerService";
    /**
     * Alarm type codes stored in AlarmMessage, one per parser: 433 alarm, device alarm and prompt.
     */
    private static final int REPORTING_433 = 0;
    private static final int REPORTING_SENSOR = 1;
    private static final int REPORTING_OTHER = 2;

    /**
     * 从GCM获取消息推送
     * @param from
     * @param data
     */
    @Override
    public void onMessageReceived(String from, Bundle data) {

        if (from.startsWith("/topics/")) {
            // message received from some topic.
        } else {
            // normal downstream message.
        }

        String message = data.getString("message");
        // Payloads without a "message" key are dropped silently. Both topic and direct messages
        // reach this same handling.
        if (message != null)
        {
            Log.i(TAG, "From: " + from);
            Log.i(TAG, "Message: " + message);
            LogUtil.print2(this, TAG, "收到来自 "+ from +" 的报警data："+ message +"\r\n", "");
            AnalyticInformation(message);
        }
    }

    /**
     * 分析推送消息
     	[key|did|channelid|alarmtype|alarmintype|tpemname|deviceName|channelName|alarmType|alarmTime]	设备报警
		[deviceName|channelName|typeName|time|sensorName|gatewayId]	433报警
	   	{token|ptype|message|remark}		提示
     * @param alarmInformation
     */
    private void AnalyticInformation(String alarmInformation)
    {
        // Checked first, so a payload that starts with "[" goes to the 433 parser even when it
        // also ends with "]". Only payloads that end with "]" without a leading "[" are device
        // alarms, and everything else is treated as a prompt.
        if (alarmInformation.startsWith("[")) {
            Log.i(TAG, "show433Notification");
            show433Notification(alarmInformation);
        }
        else if (alarmInformation.endsWith("]")) {
            showDeviceNotification(alarmInformation);
            Log.i(TAG, "showDeviceNotification");
        }else {
            showPromptNotification(alarmInformation);
            Log.i(TAG, "showPromptNotification");
        }
    }

    // 添加报警通知
    private void showDeviceNotification(String data_i)
    {
        String orgAlarmInfo = data_i;
        // The bracket replacements join the unbracketed prefix and the bracketed tail into one "|"
        // list. Example: "K|D|C|T|I|P][N|H|Y|M" becomes "K|D|C|T|I|P|N|H|Y|M", so index 6 is N
        // (device name), 7 H (channel), 8 Y (type), 9 M (time).
        data_i = data_i .replace("]|[", "|");
        data_i = data_i .replace("][", "|");
        data_i = data_i .replace("[", "|");
        data_i = data_i .replace("]", "");
        // Needs at least ten fields. String.split drops trailing empty fields, so an empty alarm
        // time leaves index 9 missing and throws ArrayIndexOutOfBoundsException.
        String[] strData = data_i.split("\\|");

        String alarmname="";
        alarmname += "\n";
        alarmname += "name:";
        alarmname += strData[6];
        alarmname += "\n";
        alarmname += "channel:";
        alarmname += strData[7];
        alarmname += "\n";
        alarmname += "alarmtype :";
        alarmname +=  strData[8];
        alarmname += "\n";
        alarmname += "alarmtime:";
        alarmname += strData[9];

        AlarmMessage amsg = new AlarmMessage();
        // Keeps the unparsed payload, taken before the bracket rewriting.
        amsg.setOrgAlarmInfo(orgAlarmInfo);
        amsg.setAlarmType(REPORTING_SENSOR);
        amsg.setAlarminfo(alarmname);
        amsg.setCompanyID(strData[0]);
        amsg.setGid(strData[1]);
        amsg.setTypeCode(strData[3]);
        amsg.setCertificate(strData[5]);
        amsg.setDeviceName(strData[6]);
        amsg.setChannelId(strData[7]);
        amsg.setTypeName(strData[8]);
        amsg.setAlarmTime(strData[9]);

        Intent mIntent =  new Intent("com.sydefen.service.GPushServices");//设定一个上层广播接收机制
        mIntent.setPackage(getPackageName());
        mIntent.putExtra("Push_Data",  amsg);
        this.sendBroadcast(mIntent);
    }
    // 添加433通知
    private void show433Notification(String data_i)
    {
        String orgAlarmInfo = data_i;
        data_i = data_i.replace("]|[", "|");
        data_i = data_i.replace("][", "|");
        // Here the leading "[" is deleted rather than turned into "|"; otherwise index 0 would be
        // an empty field. Example: "[N|H|Y|M|S|G]" becomes "N|H|Y|M|S|G".
        data_i = data_i.replace("[", "");//仅开头有这种状况，左面没有接| 控制符
        data_i = data_i.replace("]", "");
        // Six fields are required (indexes 0 to 5). Trailing empty fields vanish in the split, so
        // "[N|H|Y|M||]" yields four elements and fails at index 4.
        String[] strData = data_i.split("\\|");

        String alarmname="";
        alarmname += "\n";
        alarmname += "name:";
        alarmname += strData[0];
        alarmname += "\n";
        alarmname += "channel:";
        alarmname += strData[1];
        alarmname += "\n";
        alarmname += "alarmtype :";
        alarmname += strData[2];
        alarmname += "\n";
        alarmname += "alarmtime:";
        alarmname += strData[3];

        AlarmMessage amsg = new AlarmMessage();
        amsg.setAlarmType(REPORTING_433); // 设置推送类型
        amsg.setOrgAlarmInfo(orgAlarmInfo);
        amsg.setAlarminfo(alarmname); // 设置信息
        amsg.setDeviceName(strData[0]);
        amsg.setChannelId(strData[1]);
        amsg.setTypeName(strData[2]);
        amsg.setAlarmTime(strData[3]);
        amsg.setSensorName(strData[4]);
        amsg.setGatewayId(strData[5]);


        Intent mIntent =  new Intent("com.sydefen.service.GPushServices");//设定一个上层广播接收机制
        mIntent.setPackage(getPackageName());
        mIntent.putExtra("Push_Data",  amsg);
        this.sendBroadcast(mIntent);
    }

    /**
     * 提示通知
		token|ptype|message|remark|pemname
     * @param data_i
     */
    private void showPromptNotification(String data_i)
    {
        // Five fields; padded so that "t|2|hi||" or a four-field prompt reads the missing ones as
        // empty.
        String[] strData = (data_i + "||||").split("\\|", -1);

        String alarmname="";
        alarmname += "\n";
        alarmname += "token:";
        alarmname += strData[0];
        alarmname += "\n";
        alarmname += "ptype:";
        alarmname += strData[1];
        alarmname += "\n";
        alarmname += "message :";
        alarmname +=  strData[2];
        alarmname += "\n";
        alarmname += "remark:";
        alarmname += strData[3];
        alarmname += "\n";
        alarmname += "pemname:";
        alarmname += strData[4];

        AlarmMessage amsg = new AlarmMessage();
        amsg.setAlarmType(REPORTING_OTHER);
        // Stores the payload as received, without the padding.
        amsg.setOrgAlarmInfo(data_i);
        amsg.setAlarminfo(alarmname); // 设置信息
        amsg.setToken(strData[0]);
        amsg.setPtype(strData[1]);
        amsg.setMessage(strData[2]);
        amsg.setRemark(strData[3]);
        amsg.setPemname(strData[4]);

        Intent mIntent =  new Intent("com.sydefen.service.GPushServices");//设定一个上层广播接收机制
        mIntent.setPackage(getPackageName());
        mIntent.putExtra("Push_Data",  amsg);
        this.sendBroadcast(mIntent);
    }
}
