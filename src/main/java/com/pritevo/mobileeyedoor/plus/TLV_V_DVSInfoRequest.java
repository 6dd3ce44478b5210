/*
 * Copies the three 16-byte text fields raw, then reads the two counts as unsigned bytes and leaves
 * the 2 reserved bytes unread.
 */
package com.pritevo.mobileeyedoor.plus;

import java.io.IOException;
import java.nio.ByteBuffer;

//Format: TLV_V_DVSInfoRequest (TLV 70/71), 52 bytes: companyIdentity, equipmentIdentity and
//equipmentName (16 bytes each, NUL-padded text), channleNumber, deivceType (unsigned bytes), 2 reserved
class TLV_V_DVSInfoRequest {
	public byte[] companyIdentity = new byte[16];
	public byte[] equipmentIdentity = new byte[16];
	public byte[] equipmentName = new byte[16];
	public int channleNumber;
	public int deivceType;

	public static int GetStructSize() {
		// Three text fields of 16 bytes plus 4 bytes for the two counts and two reserved bytes, 52
		// in all.
		return 16 * 3 + 4;
	}

	public static TLV_V_DVSInfoRequest deserialize(byte[] data, int iReadBefore)
			throws IOException {
		ByteBuffer byteBuffer = MyUtil.littleEndian(data, iReadBefore, GetStructSize());
		TLV_V_DVSInfoRequest info = new TLV_V_DVSInfoRequest();
		byteBuffer.get(info.companyIdentity);
		byteBuffer.get(info.equipmentIdentity);
		byteBuffer.get(info.equipmentName);
		// Masking with 0xff turns a byte such as 0x80 into 128 instead of -128.
		info.channleNumber = byteBuffer.get() & 0xff;
		info.deivceType = byteBuffer.get() & 0xff;
		return info;
	}
}
