package com.pritevo.mobileeyedoor.plus;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

//Format: TLV_V_RenewUnlockPWDResponse (TLV 478), 4 bytes: result (short, 1 = changed), reserve (short)
class TLV_V_RenewUnlockPWDResponse {
	public static final int Data_Size = 4;
	public short result;

	/**
	 * Returns null when fewer than 4 bytes follow iReadBefore.
	 */
	public static TLV_V_RenewUnlockPWDResponse deserialize(byte[] data, int iReadBefore) {
		if (data == null || data.length - iReadBefore < Data_Size) {
			return null;
		}
		ByteBuffer byteBuffer = ByteBuffer.wrap(data, iReadBefore, Data_Size);
		byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
		TLV_V_RenewUnlockPWDResponse rsp = new TLV_V_RenewUnlockPWDResponse();
		rsp.result = byteBuffer.getShort();
		return rsp;
	}
}
