/*
 * Builds the Wi-Fi configuration request body by writing its three fixed-size byte fields back to
 * back.
 */
package com.video.h264;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

// Format: TLV_V_WifiConfigRequest (TLV_T_WIFICONFIG_REQ), 192 bytes: name[32], ssid[128], password[32]
public class TLV_V_WifiConfigRequest {
	public byte[] name = new byte[32];
	public byte[] ssid = new byte[128];
	public byte[] password = new byte[32];

	/**
	 * Fields are placed in order, not at offsets: an array of the wrong length shifts the fields
	 * after it, and a total over 192 bytes throws BufferOverflowException.
	 */
	public byte[] serialize() throws IOException {
		ByteBuffer byteBuffer = ByteBuffer.allocate(32 + 128 + 32);
		byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
		byteBuffer.put(name);
		byteBuffer.put(ssid);
		byteBuffer.put(password);
		return byteBuffer.array();
	}
}
