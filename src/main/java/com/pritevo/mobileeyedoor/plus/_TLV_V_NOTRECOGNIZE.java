package com.pritevo.mobileeyedoor.plus;

import java.io.IOException;

//Format: _TLV_V_NOTRECOGNIZE (TLV 1006), 4 bytes: the type of the request the device does not know
//(short), reserve (short)
class _TLV_V_NOTRECOGNIZE {

	public static int GetStructSize() {
		return 4;
	}

	public static _TLV_V_NOTRECOGNIZE deserialize(byte[] data, int iReadBefore)
			throws IOException {
		MyUtil.littleEndian(data, iReadBefore, GetStructSize());
		return new _TLV_V_NOTRECOGNIZE();
	}
}
