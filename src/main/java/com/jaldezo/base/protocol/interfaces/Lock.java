/*
 * Builds little-endian request structs for unlocking a device and for changing its lock password,
 * sends each through ProtocolRequest under its own TLV type, and decodes the matching reply. Both
 * public methods follow the same path. Each pads the password strings into fixed-size byte fields,
 * serializes the struct and queues the request. When a reply of the expected response type
 * arrives, it parses a 4-byte result in which 1 means success and any other value goes to
 * onFailed.
 */
package com.jaldezo.base.protocol.interfaces;

import android.util.Log;

import com.jaldezo.base.protocol.net.IProtocolResponse;
import com.jaldezo.base.protocol.net.IResultCallBack;
import com.jaldezo.base.protocol.net.ProtocolRequest;
import com.jaldezo.base.video.bean.DeviceInfo;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class Lock {
	/**
	 * Request and response TLV types; a reply is decoded only when its type equals the matching
	 * response constant.
	 */
	private static final int TLV_T_LOCK_REQ = 425;
	private static final int TLV_T_LOCK_RSP = 426;
	private static final int TLV_T_RENEW_GLOCKPWD_REQ = 477;    //锁门密码修改
	private static final int TLV_T_RENEW_UNGLKPWD_RSP = 478;    //锁门密码修改响应
	
	public static void unLock(DeviceInfo deviceInfo, String pwd,final IResultCallBack callBack) {

		byte[] lockPwd = new byte[32];
		byte[] pwdByte = pwd.getBytes();
		// Copies at most 32 bytes: a longer password is cut, and a shorter one leaves the rest
		// zero. For example, "1234" fills bytes 0-3 and bytes 4-31 stay 0. getBytes uses the
		// platform default charset.
		System.arraycopy(pwdByte, 0, lockPwd, 0, pwdByte.length > lockPwd.length ? lockPwd.length : pwdByte.length);
		_TLV_V_Lock_Req lock_req = new _TLV_V_Lock_Req();
		// Integer.valueOf throws NumberFormatException if did is not a decimal integer string.
		lock_req.deviceId = Integer.valueOf(deviceInfo.did);
		lock_req.action = 1;
		lock_req.channel = 0;
		lock_req.delayTime = 5;
		lock_req.lockPwd = lockPwd;
		lock_req.reverse = new byte[2];
		byte[] commend = lock_req.serialize();
		ProtocolRequest.getInstanse().ProtocolSendData(TLV_T_LOCK_REQ, deviceInfo, commend, new IProtocolResponse() {
			
			@Override
			public void onSuccessed(int resultType, Object object) {
				// A reply of any other type is ignored, so neither callback of this method fires
				// for it.
				if(resultType == TLV_T_LOCK_RSP){
					byte[] ret = (byte[])object;
					_TLV_V_Lock_Rsp result = new _TLV_V_Lock_Rsp(ret);

					Log.i("", "result = "+result.result);
					if(result.result == 1){
						callBack.onSucceed(result);
					}else{
						callBack.onFailed(result.result);
					}
				}
			}
			
			@Override
			public void onFailed(int error) {
				callBack.onFailed(error);
			}
		});
		
	}
	
	private static class _TLV_V_Lock_Req {
		public int deviceId;            //Device Message ID
		public byte[] lockPwd = new byte[32];//锁门密码.
		public short delayTime;        //开锁延时. 默认5.
		public byte channel; 			//unsed. 	0
		public byte action;			//0 上锁, 1 开锁				
		public byte[] reverse = new byte[2];            //reverse
		
		/**
		 * 4 + 32 + 2 + 1 + 1 + 2 = 42 bytes, in the order serialize writes them.
		 */
		public static final int Data_Size = 42;

		public byte[] serialize() {
			ByteBuffer byteBufer = ByteBuffer.allocate(Data_Size);
			byteBufer.order(ByteOrder.LITTLE_ENDIAN);
			byteBufer.putInt(deviceId);
            // lockPwd must hold at least 32 bytes, or put throws IndexOutOfBoundsException.
            byteBufer.put(lockPwd,0,32);
            byteBufer.putShort(delayTime);
            byteBufer.put(channel);
			byteBufer.put(action);
			byteBufer.put(reverse);
			return byteBufer.array();
		}
	}
	
	private static class _TLV_V_Lock_Rsp {
		public short result;            //响应结果, 1为开锁成功
		public short reverse;
		
		public static final int Data_Size = 4;
		public int GetStructSize() {return Data_Size;}

		/**
		 * Needs at least 4 bytes, or getShort throws BufferUnderflowException; any extra bytes are
		 * ignored.
		 */
		public _TLV_V_Lock_Rsp(byte[] data) {
			ByteBuffer infoBuffer = ByteBuffer.wrap(data);
			infoBuffer.order(ByteOrder.LITTLE_ENDIAN);
			result = infoBuffer.getShort();
			reverse = infoBuffer.getShort();
		}
	}

	public static void editPassword(DeviceInfo deviceInfo, String oldPassword, String newPassword,final IResultCallBack callBack) {
		// Each password is cut or zero-padded to 16 bytes, the same way unLock pads to 32.
		byte[] oldByte = new byte[16];
		byte[] oldPwdAry = oldPassword.getBytes();
		System.arraycopy(oldPwdAry, 0, oldByte, 0, oldPwdAry.length > oldByte.length ? oldByte.length : oldPwdAry.length);
		byte[] newByte = new byte[16];
		byte[] newPwdByte = newPassword.getBytes();
		System.arraycopy(newPwdByte, 0, newByte, 0, newPwdByte.length > newByte.length ? newByte.length : newPwdByte.length);
		_TLV_V_EDIT_LOCKPWD_Req lockPwdReq = new _TLV_V_EDIT_LOCKPWD_Req();
		lockPwdReq.newPwd = newByte;
		lockPwdReq.oldPwd = oldByte;
		// With only 2 reserve bytes, serialize writes 34 of its 40 bytes; the last 6 stay zero
		// from allocate.
		lockPwdReq.reserve = new byte[2];
		byte[] commend = lockPwdReq.serialize();
		
		
		ProtocolRequest.getInstanse().ProtocolSendData(TLV_T_RENEW_GLOCKPWD_REQ, deviceInfo, commend, new IProtocolResponse() {
			
			@Override
			public void onSuccessed(int resultType, Object object) {
				if(resultType == TLV_T_RENEW_UNGLKPWD_RSP){
					byte[] ret = (byte[])object;
					_TLV_V_EDIT_LOCKPWD_Rsp result = new _TLV_V_EDIT_LOCKPWD_Rsp(ret);
					if(result.result == 1){
						callBack.onSucceed(result);
					}else{
						callBack.onFailed(result.result);
					}
				}
			}
			
			@Override
			public void onFailed(int error) {
				callBack.onFailed(error);
			}
		});
		
	}
	
	private static class _TLV_V_EDIT_LOCKPWD_Req{
		public byte[] oldPwd = new byte[16];
		public byte[] newPwd = new byte[16];
		public byte[] reserve = new byte[8];  //unused
		/**
		 * 16 + 16 + 8 = 40 bytes with the default reserve array.
		 */
		public static final int Data_Size = 40;

		public byte[] serialize() {
			ByteBuffer byteBufer = ByteBuffer.allocate(Data_Size);
			byteBufer.order(ByteOrder.LITTLE_ENDIAN);
			byteBufer.put(oldPwd);
			byteBufer.put(newPwd);
			byteBufer.put(reserve);
			return byteBufer.array();
		}
	}
	private static class _TLV_V_EDIT_LOCKPWD_Rsp{
		public int result;            
		public int reserve;
		
		public static final int Data_Size = 4;
		public int GetStructSize() {return Data_Size;}

		/**
		 * The two little-endian shorts are widened to int with sign extension, so 0xFFFF becomes
		 * -1.
		 */
		public _TLV_V_EDIT_LOCKPWD_Rsp(byte[] data) {
			ByteBuffer infoBuffer = ByteBuffer.wrap(data);
			infoBuffer.order(ByteOrder.LITTLE_ENDIAN);
			result = infoBuffer.getShort();
			reserve = infoBuffer.getShort();
		}
	}
	
}
