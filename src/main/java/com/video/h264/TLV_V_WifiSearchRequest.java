/*
 * Serializes the Wi-Fi search request: the reverse field as a 4-byte little-endian int.
 */
package com.video.h264;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

// Format: TLV_V_WifiSearchRequest (TLV_T_WIFISEARCH_REQ), 4 bytes, little-endian
public class TLV_V_WifiSearchRequest {
	public int reverse;

	/**
	 * Example: reverse = 1 gives bytes 01 00 00 00.
	 */
	public byte[] serialize() throws IOException {
		ByteBuffer byteBuffer = ByteBuffer.allocate(4);
		byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
		byteBuffer.putInt(reverse);
		return byteBuffer.array();
	}
}
