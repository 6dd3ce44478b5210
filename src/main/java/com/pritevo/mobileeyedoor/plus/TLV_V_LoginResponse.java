/*
 * Reads the login reply's result short from 4 little-endian bytes at iReadBefore and ignores the
 * reserve.
 */
package com.pritevo.mobileeyedoor.plus;

import java.io.IOException;
import java.nio.ByteBuffer;

//Format: TLV_V_LoginResponse (TLV 42), 4 bytes: result (short, 1 = logged in), reserve (short)
class TLV_V_LoginResponse {
	public short result;

	public static int GetStructSize() {
		return 4;
	}

	public static TLV_V_LoginResponse deserialize(byte[] data, int iReadBefore) throws IOException {
		// Too few bytes after iReadBefore raise EOFException instead of giving a partial read.
		ByteBuffer byteBuffer = MyUtil.littleEndian(data, iReadBefore, GetStructSize());
		TLV_V_LoginResponse rsp = new TLV_V_LoginResponse();
		rsp.result = byteBuffer.getShort();
		return rsp;
	}
}
