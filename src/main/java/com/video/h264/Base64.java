package com.video.h264;

/** Base64 of the push requests and answers (standard alphabet, padded). */
public class Base64 {
	public static byte[] encode(byte[] data) {
		return java.util.Base64.getEncoder().encode(data);
	}

	/** Line breaks and other characters outside the alphabet are skipped. */
	public static byte[] decode(byte[] data) {
		return java.util.Base64.getMimeDecoder().decode(data);
	}
}
