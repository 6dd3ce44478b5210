package com.jaldezo.base.protocol.utils;

/**
 * Byte helpers for logging protocol data.
 */
public class DataUtil {
	/** Two hex digits per byte, space-separated, e.g. "01 aa". */
	public static String getHexString(byte[] data) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < data.length; i++) {
			if (i > 0) sb.append(' ');
			sb.append(String.format("%02x", data[i] & 0xFF));
		}
		return sb.toString();
	}
}
