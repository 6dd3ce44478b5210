package com.video.h264;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

// Format: TLV_V_WifiSearchResponse (TLV_T_WIFISEARCH_RSP): a 4-byte count, then count TLV_V_WifiInfo
public class TLV_V_WifiSearchResponse {

	/** Reads the count of networks at pos. */
	public static int deserialize(byte[] data, int pos) throws IOException {
		if (data == null || data.length < pos + 4) {
			throw new IOException("wifi search response too short");
		}
		ByteBuffer byteBuffer = ByteBuffer.wrap(data, pos, 4);
		byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
		return byteBuffer.getInt();
	}
}
