package com.jaldezo.base.video.utils;

/**
 * Device passwords go to the device encoded by com.dorsania.encryp.Encrypt with the key the
 * remote settings use.
 */
public class Encrypt {
	public static byte[] getEncryPwdByte(String pwd) {
		byte[] src = pwd.getBytes();
		return com.dorsania.encryp.Encrypt.EncrypKey(src, src.length, src.length, "lbtech".getBytes());
	}
}
