package com.pritevo.mobileeyedoor.plus;

import java.io.IOException;

//Format: TLV_V_DeviceServerSetResponse (TLV 470), 4 bytes: result (short, 1 = set), reserve (short)
class TLV_V_DeviceServerSetResponse {

	public static int GetStructSize() {
		return 4;
	}

	public static TLV_V_DeviceServerSetResponse deserizlize(byte[] data, int iReadBefore)
			throws IOException {
		MyUtil.littleEndian(data, iReadBefore, GetStructSize());
		return new TLV_V_DeviceServerSetResponse();
	}
}
