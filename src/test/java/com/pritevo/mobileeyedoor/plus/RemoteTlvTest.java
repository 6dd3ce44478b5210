/*
 * Checks TLV payload bytes against hand-built arrays. In the 64-byte login request, bytes put at
 * name[0], oldpwd[0] and newpwd[15] land at 0, 32 and 63. In the 40-byte unlock request, the old
 * password starts at 0 and the new one at 16, cut to 16 characters. Responses read a little-endian
 * result from the given offset.
 */
package com.pritevo.mobileeyedoor.plus;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/** Byte layouts of the password and user TLVs the remote settings send and read. */
public class RemoteTlvTest {

	@Test
	public void loginPasswordRequestIsNameOldNew() throws Exception {
		TLV_V_RenewUserPwdRequest req = new TLV_V_RenewUserPwdRequest();
		req.name[0] = 'a';
		req.oldpwd[0] = 'o';
		req.newpwd[15] = 'n';
		byte[] expected = new byte[64];
		expected[0] = 'a';
		expected[32] = 'o';
		expected[63] = 'n';
		assertArrayEquals(expected, req.serialize());
	}

	@Test
	public void unlockPasswordRequestCutsAt16() {
		byte[] out = new _TLV_V_RenewUnlockPWDRequest("old", "abcdefghijklmnopq").serialize();
		byte[] expected = new byte[40];
		System.arraycopy("old".getBytes(), 0, expected, 0, 3);
		System.arraycopy("abcdefghijklmnop".getBytes(), 0, expected, 16, 16);
		assertArrayEquals(expected, out);
		assertArrayEquals(new byte[4], new _TLV_V_GetUserListRequest().serialize());
	}

	@Test
	public void responsesReadLittleEndianResultAtOffset() {
		// 01 00 at offset 2 reads 1 and 23 01 at offset 6 reads 0x0123; offset 7 leaves only three
		// bytes, and both types return null.
		byte[] data = { 9, 9, 0x01, 0x00, 0, 0, 0x23, 0x01, 0, 0 };
		assertEquals(1, TLV_V_RenewUnlockPWDResponse.deserialize(data, 2).result);
		assertEquals(0x0123, _TLV_V_SetUserListResponse.deserialize(data, 6).result);
		assertNull(TLV_V_RenewUnlockPWDResponse.deserialize(data, 7));
		assertNull(_TLV_V_SetUserListResponse.deserialize(data, 7));
	}
}
