/*
 * Holds one queued device request and drives its GlnkChannel. connectToDev opens the connection
 * with the device's credentials; sendData sends the payload once the handler sees a successful
 * login; keepalive pings the channel; disconnectDev tears it down. taskExecuted is set by a
 * successful start and cleared on disconnect. complete() returns its inverse, which
 * ProtocolRequest's worker polls to decide when to start the next task.
 */
package com.jaldezo.base.protocol.net;

import android.util.Log;

import com.jaldezo.base.video.bean.DeviceInfo;
import com.jaldezo.base.video.protocol.OWSP_StreamType;
import com.jaldezo.base.video.utils.Encrypt;

import glnk.client.GlnkChannel;

public class ProtocolTask {
	private static final String TAG = "ProtocolTask";
	public long taskId;
	public DeviceInfo taskDevice;
	public int taskType;
	public byte[] dataArr;
	public IProtocolResponse callBack;
	public ProtocolRequest.DataSourcListener dataSoureListener;
	private GlnkChannel channel = null;
	private boolean PWD_ENCRY_DOOR = true;
	private boolean taskExecuted = false;
	
	
	public synchronized void connectToDev() {
		if(channel == null){
			channel = new GlnkChannel(dataSoureListener);
		}
		if(PWD_ENCRY_DOOR){
			// With the switch on, only the password is encrypted; gid and account are sent as
			// plain bytes.
			byte[] encryptedPwd = Encrypt.getEncryPwdByte(taskDevice.devPassword);
			channel.setMetaData(taskDevice.devGid.getBytes(), taskDevice.devAccount.getBytes(), encryptedPwd, 0, OWSP_StreamType.OWSP_MODE_SETTING, 0);
		}else{
			channel.setMetaData(taskDevice.devGid.getBytes(), taskDevice.devAccount.getBytes(), taskDevice.devPassword.getBytes(), 0, OWSP_StreamType.OWSP_MODE_SETTING, 0);
		}
                Log.v(TAG, "start to connect device");
		channel.setModeChangeable(false);
		int ret = channel.start();//开始连接设备
		// A 0 from start means the connection attempt began; any other value fails the request at
		// once.
		if(ret == 0){
			taskExecuted = true;
		}else{
			callBack.onFailed(IProtocolResponse.TLV_T_CONNECT_FAILED);
			disconnectDev();
		}
	}

	public synchronized void disconnectDev(){
        Log.v(TAG, "close connected");
        // Cleared before the channel check, so complete() turns true even when no channel exists.
        taskExecuted = false;
		if(channel != null){
			channel.stop();
			channel.release();
			channel = null;
		}
	}


	public synchronized void keepalive(){
		channel.keepliveReq();
	}

	public synchronized void sendData() {		//发送数据到设备;
		if(channel != null){
			int resultCode;
			// Bare data is sent without a type.
			if(ProtocolRequest.TYPE_BARE_DATA == taskType){
				resultCode = channel.sendManuData(dataArr);
			}else{
				resultCode = channel.sendData(taskType, dataArr);
			}
            Log.v(TAG, "start send data");
            // Any nonzero send result is passed to onFailed as the error code, and the channel is
            // released.
            if(resultCode != IProtocolResponse.TLV_T_SEND_SUCCESS){
                Log.w(TAG, "send data fail");
                callBack.onFailed(resultCode);
                disconnectDev();
            }else{
				Log.v(TAG, "send data successed");
			}
		}else{
			Log.w(TAG, "channel is null");
		}
	}
	
	public void setEncryDoor(boolean needEncry){
		PWD_ENCRY_DOOR = needEncry;
	}
	
	/**
	 * True before connecting, after a failed start, and after disconnect.
	 */
	public boolean complete() {		//判断任务完成情况
		return !taskExecuted;
	}
}
