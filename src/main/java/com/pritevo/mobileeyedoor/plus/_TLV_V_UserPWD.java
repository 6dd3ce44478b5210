/*
 * Holds one fixed 52-byte user record of 32 name bytes, 16 password bytes and 4 reserved bytes,
 * and converts it to and from bytes. The string constructor UTF-8-encodes both fields, truncates
 * them to their slots and passes the password through Encrypt.EncrypKey. The byte-array
 * constructor stores an already prepared password. serialize and deserialize use the same field
 * order.
 */
package com.pritevo.mobileeyedoor.plus;

import android.util.Log;

import com.dorsania.encryp.Encrypt;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;

//Format: SOAP_TLV_UserPWD
class _TLV_V_UserPWD implements Serializable {

	public _TLV_V_UserPWD() {

	}

	public _TLV_V_UserPWD(String strUsername, String strPWD) {

		strusername = strUsername;
		byte[] uName = getBytes(strUsername);
		if (uName != null) {
			// A name longer than 32 UTF-8 bytes is cut and gets no NUL terminator; "admin" fills
			// bytes 0 to 4, and byte 5 is set to 0.
			int length = Math.min(uName.length, username.length);
			for (int i = 0; i < length; i++) {

				username[i] = uName[i];

			}
			if (length < username.length)
				username[length] = 0;
			uName = getBytes(strPWD);
			length = Math.min(uName.length, pwd.length);
			for (int i = 0; i < length; i++) {
				pwd[i] = uName[i];
			}
			if (length < pwd.length)
				pwd[length] = 0;

			byte[] key = "KEY_PLACEHOLDER".getBytes();
			
			// Here length is the copied password byte count, capped at 16, and is passed along
			// with the full buffer size.
			pwd = Encrypt.EncrypKey(pwd, pwd.length, length, key);
		}

	}

	public _TLV_V_UserPWD(String strUsername, byte[] pwd2) {
		strusername = strUsername;
		byte[] uName = getBytes(strUsername);
		int length = Math.min(uName.length, username.length);

		for (int i = 0; i < length; i++) {

			username[i] = uName[i];

		}
		if (length < username.length)
			username[length] = 0;

		// pwd2 is kept as given, with no encryption or size check; serialize needs at least 16
		// bytes in it.
		pwd = pwd2;
	}

	public static int GetStructSize() {

		return 32 + 16 + 4;
	}

	public byte[] username = new byte[32];
	public byte[] pwd = new byte[16];
	int reserve;

	public String strusername = "";

	public static _TLV_V_UserPWD deserialize(byte[] data) {
		_TLV_V_UserPWD u = null;
		byte[] testbyte = new byte[32];

		DataInputStream dis = new DataInputStream(
				new ByteArrayInputStream(data));
		MyUtil myUtil = new MyUtil();
		try {

			u = new _TLV_V_UserPWD();

			// Short input does not throw, because a read past the end leaves the remaining bytes
			// zero. trim then strips the NUL padding from the name, which is decoded with the
			// platform default charset.
			dis.read(u.username, 0, u.username.length);
			u.strusername = new String(u.username).trim();
			dis.read(u.pwd, 0, u.pwd.length);

			dis.read(testbyte, 0, 4);
			u.reserve = myUtil.bytes2int(testbyte);

		} catch (IOException e) {
			u = null;
		}

		return u;
	}

	/**
	 * 首先将要传的字符转换成UTF-8的编码
	 * 
	 * @param str
	 * @return
	 */
	private byte[] getBytes(String str) {
		byte[] b = null;
		try {
			b = str.getBytes("UTF-8");

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return b;
	}

	/**
	 * 序列化操作，用于发送给服务器的数据进行序列化
	 * 
	 * @return
	 */
	public byte[] serialize() {
		// 定义字节流，可以在内存中读取
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// Java中的数据流
		DataOutputStream dos = new DataOutputStream(baos);
		try {
			Log.d("test send data ","username = " + new String(username).trim());
			// 写用户名
			dos.write(username, 0, 32);
			// 写密码
			dos.write(pwd, 0, 16);
			// reserver
			dos.write(new byte[4], 0, 4);

			dos.close();
			baos.close();

			return baos.toByteArray();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return null;

	}

	public String getUserName() {
		return strusername;
	}

	public void setUserName(byte[] userName) {
		this.username = userName;
	}

	public void setPwd(byte[] pwd) {
		this.pwd = pwd;
	}

}
