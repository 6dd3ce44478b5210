/*
 * Builds byte arrays for device requests: time sync, reboot, device-server set and device-server
 * get. The first three return only the serialized TLV value. The get builder returns a complete
 * packet with an OWSP packet header, a TLV header and the value, in that order. Each method
 * swallows a serialization failure and returns null, so callers must check for null.
 */
package com.video.h264;

import com.dorberio.adapter.OWSP_DateTime;

import common.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class EyeProtocolPacker {
	private final static String TAG = EyeProtocolPacker.class.getSimpleName();

	// 初始化时间
	public static byte[] createTimeSyncRequestPack(int zone, OWSP_DateTime param,
			int fd) {
		_TLV_V_TIMESYNREQ_NEW request = new _TLV_V_TIMESYNREQ_NEW();
		// The zone is copied as given, and each date and time field is copied from param, so param
		// must not be null.
		request.zone = zone;
		Log.e(TAG, "zone = " + 	zone);
		request.m_year = param.m_year;
		request.m_month = param.m_month;
		request.m_day = param.m_day;
		request.m_hour = param.m_hour;
		request.m_minute = param.m_minute;
		request.m_second = param.m_second;
		request.m_microsecond = param.m_microsecond;
		
		byte[] pakBuffer = null;
		try {
			pakBuffer = request.serialize();
			
		} catch (IOException e) {
		}
		
		return pakBuffer;
	}

	public static byte[] createRebootCommandRequestPacket(int handle) {

		byte[] sendBuffer = null;
		TLV_V_DeviceRestartRequest tlv_v_DeviceRestartRequest = new TLV_V_DeviceRestartRequest();
		try {
			sendBuffer = tlv_v_DeviceRestartRequest.serialize();
			
		} catch (Exception e) {
		}
		return sendBuffer;
	}

	public static byte[] createDeviceServerSetReqPacket(int pushswitch, 
			int mDswitch, int emailSwitch, int delaytime, int handle) {
		TLV_V_DeviceServerSetRequest setReq = new TLV_V_DeviceServerSetRequest();
		// Each int is narrowed to a byte by keeping its low 8 bits, so a delaytime of 300 is sent
		// as 44 and 200 becomes -56.
		setReq.push = (byte) pushswitch;
		setReq.md = (byte) mDswitch;
		setReq.email = (byte) emailSwitch;
		setReq.delaytime = (byte) delaytime;
		byte[] pakBuffer = null;
		try {
			pakBuffer = setReq.serialize();
		} catch (Exception e) {
			
		}
		return pakBuffer;
	}

	public static byte[] createDeviceServerGetRequestPacket(int handle) {
		ByteArrayOutputStream bas = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(bas);
		int PacketLength = 0;
		OwspPacketHeader owsheader = new OwspPacketHeader();
		// The caller's handle becomes the packet sequence number.
		owsheader.packet_seq = handle;
		TLV_HEADER tlvheader = new TLV_HEADER();
		tlvheader.tlv_type = Command.TLV_T_DEVICESERVER_GET_REQ;
		tlvheader.tlv_len = TLV_V_DeviceServerGetRequest.GetStructSize();
		PacketLength += TLV_HEADER.GetStructSize();
		PacketLength += TLV_V_DeviceServerGetRequest.GetStructSize();

		TLV_V_DeviceServerGetRequest req = new TLV_V_DeviceServerGetRequest();
		// packet_length is the TLV header size plus the value size plus 4; the size of the OWSP
		// header itself is not part of the sum.
		owsheader.packet_length = PacketLength + 4;
		byte[] pakBuffer = null;
		try {
			dos.write(owsheader.serialize());
			dos.write(tlvheader.serialize());
			dos.write(req.serialize());
			// Closing a ByteArrayOutputStream does not discard its contents, so toByteArray after
			// both closes still returns every byte written.
			bas.close();
			dos.close();
			pakBuffer = bas.toByteArray();
		} catch (IOException e) {
			
		}
		return pakBuffer;
	}
	
}
