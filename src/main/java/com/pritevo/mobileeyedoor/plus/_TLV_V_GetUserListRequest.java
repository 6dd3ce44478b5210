package com.pritevo.mobileeyedoor.plus;

//Format: TLV_V_GetUserListRequest (TLV 471): 4 reserved bytes
class _TLV_V_GetUserListRequest {

	public static int GetStructSize() {
		return 4;
	}

	public byte[] serialize() {
		return new byte[GetStructSize()];
	}
}
