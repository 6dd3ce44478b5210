/*
 * Each public method takes the next sequence number, has EyeProtocolPacker build the request body,
 * and passes that body with its TLV request type to send. send fills a DeviceInfo with the
 * device's account, password and GID. It registers one IProtocolResponse that sorts every reply: a
 * permission denial first, then the callback that matches the reply type. Transport failures go to
 * onErrorBack with the error code.
 */
package com.sydefen.comm;

import com.dorberio.adapter.OWSP_DateTime;
import com.jaldezo.base.protocol.net.IProtocolResponse;
import com.jaldezo.base.protocol.net.ProtocolRequest;
import com.jaldezo.base.video.bean.DeviceInfo;
import com.video.h264.EyeProtocolPacker;

import common.device.EyeDeviceInfo;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Sends one device's remote settings (time sync, reboot, push/motion/email switches and lock
 * delay) through ProtocolRequest and hands the reply's result (a little-endian short at the start
 * of the reply, 1 = done) to the callback.
 */
public class DeviceConfig {
	/**
	 * This constant is compared with the reply type. The equal-valued constant below is compared
	 * with the result short in the reply body.
	 */
	private static final int TLV_T_PERMISSION_DENY = 0x23;
	private static final int _RESPONSECODE_PERMISSION_DENIED = 0x23;
	private static final int TLV_T_DEVICE_RESTART_REQ = 465;
	private static final int TLV_T_DEVICE_RESTART_RSP = 466;
	private static final int TLV_T_DEVICESERVER_SET_REQ = 469;
	private static final int TLV_T_DEVICESERVER_SET_RSP = 470;
	private static final int TLV_T_NOTRECOGNIZE = 1006;
	private static final int TLV_T_TIMESYNREQ = 1007;
	private static final int TLV_T_TIMESYNRSP = 1008;

	public interface DeviceConfigCallBack {
		/**
		 * linenum receives the error code passed to onFailed.
		 */
		void onErrorBack(int linenum);

		void onNoRecognize(short tlvtye);

		void onTimeSync(short result);

		void onDeviceReboot(int result);

		void onDeviceChangePwd(int result);

		void onDeviceSetRequest(int result);

		void onPermissionDeny();
	}

	private final DeviceConfigCallBack mCallBack;
	private final EyeDeviceInfo mDevice;
	/**
	 * Post-incremented on each request, so the first request carries 0 and the second carries 1.
	 */
	private int m_sequence = 0;

	public DeviceConfig(DeviceConfigCallBack callBack, EyeDeviceInfo device) {
		mCallBack = callBack;
		mDevice = device;
	}

	public void configTimeSync(int zone, OWSP_DateTime dateTime) {
		send(TLV_T_TIMESYNREQ, EyeProtocolPacker.createTimeSyncRequestPack(zone, dateTime, m_sequence++));
	}

	public void configReboot() {
		send(TLV_T_DEVICE_RESTART_REQ, EyeProtocolPacker.createRebootCommandRequestPacket(m_sequence++));
	}

	public void configDeviceServerSet(int pushswitch, int mDswitch, int emailSwitch, int delaytime) {
		send(TLV_T_DEVICESERVER_SET_REQ, EyeProtocolPacker.createDeviceServerSetReqPacket(pushswitch,
				mDswitch, emailSwitch, delaytime, m_sequence++));
	}

	private void send(int type, byte[] data) {
		DeviceInfo device = new DeviceInfo();
		device.did = "";
		device.devChannel = 0;
		device.devPassword = mDevice.getPassword();
		device.devAccount = mDevice.getUser();
		device.devGid = mDevice.getUID();
		ProtocolRequest.getInstanse().ProtocolSendData(type, device, data, new IProtocolResponse() {
			@Override
			public void onSuccessed(int resultType, Object object) {
				if (resultType == TLV_T_PERMISSION_DENY) {
					mCallBack.onPermissionDeny();
					return;
				}
				// The reply body needs at least two bytes, or getShort throws
				// BufferUnderflowException; a null object makes wrap throw NullPointerException.
				ByteBuffer reply = ByteBuffer.wrap((byte[]) object);
				reply.order(ByteOrder.LITTLE_ENDIAN);
				short result = reply.getShort();
				// This check runs before the type switch. A result of 0x23 (35) in any reply, a
				// not-recognized reply included, therefore reports a denial instead of that
				// reply's own callback.
				if (result == _RESPONSECODE_PERMISSION_DENIED) {
					mCallBack.onPermissionDeny();
					return;
				}
				// Any reply type not listed here is dropped without a callback.
				switch (resultType) {
				case TLV_T_TIMESYNRSP:
					mCallBack.onTimeSync(result);
					break;
				case TLV_T_DEVICE_RESTART_RSP:
					mCallBack.onDeviceReboot(result);
					break;
				case TLV_T_DEVICESERVER_SET_RSP:
					mCallBack.onDeviceSetRequest(result);
					break;
				case TLV_T_NOTRECOGNIZE:
					// the reply names the request type the device does not know
					mCallBack.onNoRecognize(result);
					break;
				default:
					break;
				}
			}

			@Override
			public void onFailed(int error) {
				// Failures never reach the type-specific callbacks, so a caller waiting on
				// onTimeSync, for example, must also handle this.
				mCallBack.onErrorBack(error);
			}
		});
	}
}
