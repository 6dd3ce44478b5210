/*
 * Checks that the user-list bytes the app sends decode as the user list the device returns, and
 * that names and passwords are stored as their UTF-8 bytes cut to 32 and 16 bytes. The round-trip
 * test serializes a set request into a buffer at offset 2, so the response's deserialize must
 * honour its start offset. The password test reads back plain bytes through plain, which XORs out
 * the key stream that encrypting sixteen 'a' reveals.
 */
package com.pritevo.mobileeyedoor.plus;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The user list the device returns (472) reads back what the app sends (473). */
@RunWith(RobolectricTestRunner.class)
public class UserListTlvTest {
	@Test
	public void getResponseReadsTheSetRequestLayout() {
		_TLV_V_SetUserListRequest set = new _TLV_V_SetUserListRequest();
		byte[] pwd = new byte[16];
		pwd[0] = 0x41;
		pwd[15] = 0x7F;
		for (int i = 0; i < set.users.length; i++)
			set.users[i] = i == 1 ? new _TLV_V_UserPWD("bob", pwd) : new _TLV_V_UserPWD();
		// The two leading bytes stay zero, so reading from offset 2 is what lines the fields up.
		byte[] data = new byte[2 + _TLV_V_SetUserListRequest.GetStructSize()];
		System.arraycopy(set.serialize(), 0, data, 2, data.length - 2);
		TLV_V_GetUserListResponse rsp = TLV_V_GetUserListResponse.deserialize(data, 2);
		assertEquals("", rsp.users[0].strusername);
		assertEquals("bob", rsp.users[1].strusername);
		assertArrayEquals(pwd, rsp.users[1].pwd);
		assertEquals(8, rsp.users.length);
	}

	/** The plain bytes of an encrypted password, by the key stream a password of 16 'a' shows. */
	private static byte[] plain(byte[] pwd, int length) {
		byte[] keys = new _TLV_V_UserPWD("u", "aaaaaaaaaaaaaaaa").pwd;
		byte[] r = new byte[length];
		for (int i = 0; i < length; i++)
			r[i] = (byte) (pwd[i] ^ keys[i] ^ 'a');
		return r;
	}

	@Test
	public void namesAndPasswordsGoInAsTheirUtf8BytesCutAtTheirFields() throws Exception {
		String name = "\u00fc\u00fc\u00fc\u00fc\u00fc\u00fc\u00fc\u00fc\u00fc\u00fc"
				+ "\u00fc\u00fc\u00fc\u00fc\u00fc\u00fc\u00fc\u00fc\u00fc\u00fc"; // 40 bytes
		// Twenty 'ü' are two bytes each, so 40 bytes; the cut to 32 keeps exactly sixteen
		// characters.
		byte[] cut = Arrays.copyOf(name.getBytes("UTF-8"), 32);
		assertArrayEquals(cut, new _TLV_V_UserPWD(name, "pw").username);
		assertArrayEquals(cut, new _TLV_V_UserPWD(name, new byte[16]).username);
		byte[] pwd = "p\u00e4ss\u00f6".getBytes("UTF-8"); // 5 characters, 7 bytes
		assertArrayEquals(pwd, plain(new _TLV_V_UserPWD("u", "p\u00e4ss\u00f6").pwd, 7));
		// Seventeen characters go in, and only the first sixteen bytes survive.
		assertArrayEquals("abcdefghijklmnop".getBytes(), plain(new _TLV_V_UserPWD("u", "abcdefghijklmnopq").pwd, 16));
	}
}
