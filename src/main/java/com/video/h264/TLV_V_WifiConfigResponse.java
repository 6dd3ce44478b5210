/*
 * Parses the Wi-Fi configuration answer: one little-endian int read at pos.
 */
package com.video.h264;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

// Format: TLV_V_WifiConfigResponse (TLV_T_WIFICONFIG_RSP), 4 bytes, little-endian; result 1 is success
public class TLV_V_WifiConfigResponse {
	public int result;

	public static TLV_V_WifiConfigResponse deserialize(byte[] data, int pos) throws IOException {
		// Needs 4 bytes from pos. A null or short array throws IOException rather than a buffer
		// exception.
		if (data == null || data.length < pos + 4) {
			throw new IOException("wifi config response too short");
		}
		// The buffer starts reading at pos. Example: bytes 01 00 00 00 give result 1.
		ByteBuffer byteBuffer = ByteBuffer.wrap(data, pos, 4);
		byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
		TLV_V_WifiConfigResponse response = new TLV_V_WifiConfigResponse();
		response.result = byteBuffer.getInt();
		return response;
	}
}
