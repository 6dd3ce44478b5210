package com.pritevo.mobileeyedoor.plus;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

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
		byte[] data = new byte[2 + _TLV_V_SetUserListRequest.GetStructSize()];
		System.arraycopy(set.serialize(), 0, data, 2, data.length - 2);
		TLV_V_GetUserListResponse rsp = TLV_V_GetUserListResponse.deserialize(data, 2);
		assertEquals("", rsp.users[0].strusername);
		assertEquals("bob", rsp.users[1].strusername);
		assertArrayEquals(pwd, rsp.users[1].pwd);
		assertEquals(8, rsp.users.length);
	}
}
