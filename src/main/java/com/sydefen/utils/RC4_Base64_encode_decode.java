package com.sydefen.utils;

import com.video.h264.Base64;

import common.util.RC4Test;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * The push server's encoding: RC4, then Base64. The "2" pair is for a request body and its answer,
 * the "3" pair for a request sent as a URL parameter.
 */
public class RC4_Base64_encode_decode {
	private static final String KEY = "RC4_KEY_PLACEHOLDER";

	public String encode2(String data) {
		try {
			return new String(Base64.encode(RC4Test.RC4(data.getBytes("UTF-8"), KEY)), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Text that isn't Base64 decodes to "". */
	public String decode2(String data) {
		try {
			return new String(RC4Test.RC4(Base64.decode(data.trim().getBytes("UTF-8")), KEY), "UTF-8");
		} catch (IllegalArgumentException e) {
			return "";
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	public String encode3(String data) {
		try {
			return URLEncoder.encode(encode2(data), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	public String decode3(String data) {
		return decode2(data);
	}
}
