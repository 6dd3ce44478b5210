package com.pritevo.mobileeyedoor.plus;

import java.io.IOException;
import java.nio.ByteBuffer;

//Format: TLV_HEADER, 4 bytes: tlv_type, tlv_len (the length of the value that follows), unsigned shorts
class TLV_HEADER {
	int tlv_type;
	int tlv_len;

	public static int GetStructSize() {
		return 4;
	}

	public static TLV_HEADER deserialize(byte[] data, int iReadBefore) throws IOException {
		ByteBuffer byteBuffer = MyUtil.littleEndian(data, iReadBefore, GetStructSize());
		TLV_HEADER header = new TLV_HEADER();
		header.tlv_type = byteBuffer.getShort() & 0xffff;
		header.tlv_len = byteBuffer.getShort() & 0xffff;
		return header;
	}
}
