package com.pritevo.mobileeyedoor.plus;

import java.io.EOFException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Byte helpers of the packet structures. int2bytes writes an int most significant byte first,
 * bytes2int reads 4 bytes least significant byte first, ChangeByteOrder reverses the first len
 * bytes: OwspPacketHeader so carries its length in network byte order and its sequence
 * little-endian, like every field of the TLVs.
 */
class MyUtil {

	public int bytes2int(byte[] b) {
		return (b[0] & 0xff) | (b[1] & 0xff) << 8 | (b[2] & 0xff) << 16
				| (b[3] & 0xff) << 24;
	}

	public byte[] int2bytes(int num) {
		return new byte[] { (byte) (num >>> 24), (byte) (num >>> 16),
				(byte) (num >>> 8), (byte) num };
	}

	public byte[] ChangeByteOrder(byte[] b, int len) {
		byte[] r = new byte[len];
		for (int i = 0; i < len; i++) {
			r[i] = b[len - 1 - i];
		}
		return r;
	}

	/**
	 * The size bytes of a structure at iReadBefore, to be read little-endian; EOFException when
	 * data holds fewer.
	 */
	static ByteBuffer littleEndian(byte[] data, int iReadBefore, int size)
			throws EOFException {
		if (data == null || iReadBefore < 0 || data.length - iReadBefore < size) {
			throw new EOFException("structure of " + size + " bytes cut short");
		}
		return ByteBuffer.wrap(data, iReadBefore, size).order(ByteOrder.LITTLE_ENDIAN);
	}
}
