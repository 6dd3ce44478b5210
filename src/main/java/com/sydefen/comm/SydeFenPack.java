package com.sydefen.comm;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

/**
 * Packets of the LAN device search, little-endian: a 4-byte head (the packet type and the length
 * of the body, unsigned shorts), then the body. The request (type 0xA007) carries the 32-byte,
 * NUL-padded id of the device searched for, "0" for any device; each device answers with a
 * _GooSearchDeviceResponse body (type 0xA008).
 */
public class SydeFenPack {
	private static final int HEAD_SIZE = 4;
	private static final short GOO_SEARCH_DEVICE_REQUEST = (short) 0xA007;

	public static byte[] GooSearchDeviceRequest(String deviceId) {
		byte[] id = deviceId.getBytes();
		ByteBuffer byteBuffer = ByteBuffer.allocate(HEAD_SIZE + 32);
		byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
		byteBuffer.putShort(GOO_SEARCH_DEVICE_REQUEST);
		byteBuffer.putShort((short) 32);
		byteBuffer.put(id, 0, Math.min(id.length, 31));
		return byteBuffer.array();
	}

	/**
	 * The body of a packet of this type; null for a packet of another type or one shorter than
	 * its head says. data may be longer than the packet (a receive buffer).
	 */
	public static byte[] anlyData(byte[] data, short type) {
		if (data == null || data.length < HEAD_SIZE) {
			return null;
		}
		ByteBuffer head = ByteBuffer.wrap(data, 0, HEAD_SIZE);
		head.order(ByteOrder.LITTLE_ENDIAN);
		short packType = head.getShort();
		int length = head.getShort() & 0xffff;
		if (packType != type || length > data.length - HEAD_SIZE) {
			return null;
		}
		return Arrays.copyOfRange(data, HEAD_SIZE, HEAD_SIZE + length);
	}

	/**
	 * A device's answer, 52 bytes: its id (32 bytes) and IPv4 address (16 bytes), NUL-padded
	 * text, and the port it serves on (int).
	 */
	public static class _GooSearchDeviceResponse {
		public byte[] deviceId = new byte[32];
		public byte[] addr = new byte[16];
		public int bindport;

		public static _GooSearchDeviceResponse deserialize(byte[] data, int offset) {
			ByteBuffer byteBuffer = ByteBuffer.wrap(data, offset, 52);
			byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
			_GooSearchDeviceResponse rsp = new _GooSearchDeviceResponse();
			byteBuffer.get(rsp.deviceId);
			byteBuffer.get(rsp.addr);
			rsp.bindport = byteBuffer.getInt();
			return rsp;
		}
	}
}
