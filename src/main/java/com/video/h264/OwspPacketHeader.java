package com.video.h264;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Fixed 8-byte header: a 4-byte packet length followed by a 4-byte sequence number, little-endian.
 */
class OwspPacketHeader {
	int packet_length;
	int packet_seq;

	public byte[] serialize() throws IOException {
		ByteBuffer byteBuffer = ByteBuffer.allocate(8);
		byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
		byteBuffer.putInt(packet_length);
		byteBuffer.putInt(packet_seq);
		return byteBuffer.array();
	}
}
