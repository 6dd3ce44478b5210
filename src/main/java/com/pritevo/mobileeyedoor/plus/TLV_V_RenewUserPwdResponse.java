package com.pritevo.mobileeyedoor.plus;

import java.io.IOException;
import java.nio.ByteBuffer;

//Format: TLV_V_RenewUserPwdResponse (TLV 450), 4 bytes: result (short, 1 = changed, 2 = wrong user or password), reserve (short)
class TLV_V_RenewUserPwdResponse {
	public short result;

	public static int GetStructSize() {
		return 4;
	}

	public static TLV_V_RenewUserPwdResponse deserialize(byte[] data, int iReadBefore) throws IOException {
		ByteBuffer byteBuffer = MyUtil.littleEndian(data, iReadBefore, GetStructSize());
		TLV_V_RenewUserPwdResponse rsp = new TLV_V_RenewUserPwdResponse();
		rsp.result = byteBuffer.getShort();
		return rsp;
	}
}
