/*
 * Reads the time-sync reply's result from 4 little-endian bytes at iReadBefore; the reserve short
 * is not kept.
 */
package com.pritevo.mobileeyedoor.plus;

import java.io.IOException;
import java.nio.ByteBuffer;

//Format: TLV_T_TIMESYNRSP (TLV 1008), 4 bytes: result (short, 1 = clock set), reserve (short)
class TLV_T_TIMESYNRSP {
	public short result;

	public static int GetStructSize() {
		return 4;
	}

	public static TLV_T_TIMESYNRSP deserialize(byte[] data, int iReadBefore) throws IOException {
		// Throws EOFException when fewer than 4 bytes remain.
		ByteBuffer byteBuffer = MyUtil.littleEndian(data, iReadBefore, GetStructSize());
		TLV_T_TIMESYNRSP rsp = new TLV_T_TIMESYNRSP();
		rsp.result = byteBuffer.getShort();
		return rsp;
	}
}
