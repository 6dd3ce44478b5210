package com.video.h264;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * 4-byte TLV header: a 2-byte type and the 2-byte length of the value that follows, little-endian.
 */
class TLV_HEADER {
	int tlv_type;
	int tlv_len;

	public static int GetStructSize() {
		return 4;
	}

	public byte[] serialize() throws IOException {
		ByteBuffer byteBuffer = ByteBuffer.allocate(GetStructSize());
		byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
		byteBuffer.putShort((short) tlv_type);
		byteBuffer.putShort((short) tlv_len);
		return byteBuffer.array();
	}
}
