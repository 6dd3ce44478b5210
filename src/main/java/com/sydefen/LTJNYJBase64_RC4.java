package com.sydefen;

import com.sydefen.utils.RC4_Base64_encode_decode;

/** RC4 + Base64 for byte bodies, as the alarm history server takes and answers them. */
public class LTJNYJBase64_RC4 {
	public static byte[] encodeWithRC4(String data) {
		return new RC4_Base64_encode_decode().encode2(data).getBytes();
	}

	public static String decodeWithRC4(byte[] data) {
		return new RC4_Base64_encode_decode().decode2(new String(data));
	}
}
