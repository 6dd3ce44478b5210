/*
 * Parses one scanned Wi-Fi network from a byte array at pos. The entry holds two NUL-padded text
 * fields, decoded as UTF-8, followed by a little-endian int level.
 */
package com.video.h264;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

// Format: TLV_V_WifiInfo, 68 bytes, little-endian: name[32], ssid[32], level
public class TLV_V_WifiInfo {
	public String name;
	public String ssid;
	public int level;

	public static int GetStructSize() {
		return 32 + 32 + 4;
	}

	public static TLV_V_WifiInfo deserialize(byte[] data, int pos) throws IOException {
		// Checks that all 68 bytes are present before reading, so a short array fails with
		// IOException.
		if (data == null || data.length < pos + GetStructSize()) {
			throw new IOException("wifi info too short");
		}
		ByteBuffer byteBuffer = ByteBuffer.wrap(data, pos, GetStructSize());
		byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
		TLV_V_WifiInfo info = new TLV_V_WifiInfo();
		info.name = readString(byteBuffer, 32);
		info.ssid = readString(byteBuffer, 32);
		info.level = byteBuffer.getInt();
		return info;
	}

	// The fields are NUL-padded: the text ends at the first NUL.
	private static String readString(ByteBuffer byteBuffer, int size) {
		byte[] raw = new byte[size];
		byteBuffer.get(raw);
		int n = 0;
		// Example: raw 'A','B',0,… gives n = 2 and "AB". A field with no NUL uses all 32 bytes.
		while (n < size && raw[n] != 0) {
			n++;
		}
		return new String(raw, 0, n, StandardCharsets.UTF_8);
	}
}
