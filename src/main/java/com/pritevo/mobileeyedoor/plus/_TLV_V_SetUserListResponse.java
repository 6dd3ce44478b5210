package com.pritevo.mobileeyedoor.plus;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

//Format: TLV_V_SetUserListResponse (TLV 474), 4 bytes: result (short, 1 = stored), reserve (short)
class _TLV_V_SetUserListResponse {
	public static final int Data_Size = 4;
	public short result;

	/**
	 * Returns null when fewer than 4 bytes follow iReadBefore.
	 */
	public static _TLV_V_SetUserListResponse deserialize(byte[] data, int iReadBefore) {
		if (data == null || data.length - iReadBefore < Data_Size) {
			return null;
		}
		ByteBuffer byteBuffer = ByteBuffer.wrap(data, iReadBefore, Data_Size);
		byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
		_TLV_V_SetUserListResponse rsp = new _TLV_V_SetUserListResponse();
		rsp.result = byteBuffer.getShort();
		return rsp;
	}
}
