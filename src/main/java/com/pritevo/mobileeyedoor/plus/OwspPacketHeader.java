/*
 * Reads and writes an 8-byte packet header made of two 4-byte integers, packet length followed by
 * packet sequence. MyUtil converts between ints and bytes. deserialize begins reading after
 * iReadBefore leading bytes, and serialize writes the two fields in the same order.
 */
package com.pritevo.mobileeyedoor.plus;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

class OwspPacketHeader {
	public OwspPacketHeader() {

	}

	public static int GetStructSize()

	{
		// Two 4-byte fields give 8 bytes.
		return 8;
	}

	public static OwspPacketHeader deserialize(byte[] data, int iReadBefore)
			throws IOException {

		ByteArrayInputStream bais = new ByteArrayInputStream(data);
		DataInputStream dis = new DataInputStream(bais);
		OwspPacketHeader daHead = new OwspPacketHeader();
		MyUtil m_util = new MyUtil();

		// Skip the bytes that precede the header
		dis.read(data, 0, iReadBefore);

		byte[] testbyte = new byte[4];
		dis.read(testbyte, 0, 4);

		// The length bytes pass through ChangeByteOrder before conversion, while the sequence
		// bytes below are converted as read.
		daHead.packet_length = m_util.bytes2int(m_util.ChangeByteOrder(
				testbyte, 4));
		dis.read(testbyte, 0, 4);

		daHead.packet_seq = m_util.bytes2int(testbyte);
		bais.close();
		dis.close();
		return daHead;
	}

	public byte[] serialize() throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		MyUtil m_util = new MyUtil();
		dos.write(m_util.int2bytes(packet_length), 0, 4);
		dos.write(m_util.ChangeByteOrder(m_util.int2bytes(packet_seq), 4), 0,
				4);
		baos.close();
		dos.close();
		// Four bytes of length followed by four bytes of sequence, 8 bytes in all.
		return baos.toByteArray();
	}

	int packet_length;
	int packet_seq;

}
