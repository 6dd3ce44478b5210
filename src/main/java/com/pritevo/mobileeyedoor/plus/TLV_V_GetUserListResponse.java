package com.pritevo.mobileeyedoor.plus;

import java.util.Arrays;

//Format: TLV_V_GetUserListResponse (TLV 472), laid out as _TLV_V_SetUserListRequest: 8 users of
//_TLV_V_UserPWD.GetStructSize() bytes, then 8 reserved bytes. Missing bytes read as zero (empty users).
class TLV_V_GetUserListResponse {

	public static int GetStructSize() {
		return _TLV_V_UserPWD.GetStructSize() * 8 + 8;
	}

	_TLV_V_UserPWD[] users = new _TLV_V_UserPWD[8];

	public static TLV_V_GetUserListResponse deserialize(byte[] data, int iReadBefore) {
		TLV_V_GetUserListResponse rsp = new TLV_V_GetUserListResponse();
		byte[] buf = Arrays.copyOfRange(data, iReadBefore, iReadBefore + GetStructSize());
		int size = _TLV_V_UserPWD.GetStructSize();
		for (int i = 0; i < rsp.users.length; i++) {
			rsp.users[i] = _TLV_V_UserPWD.deserialize(Arrays.copyOfRange(buf, i * size, (i + 1) * size));
		}
		return rsp;
	}
}
