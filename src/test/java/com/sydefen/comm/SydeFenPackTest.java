/*
 * Compares the LAN search packets with hand-built bytes. Each packet is a 4-byte header, a 16-bit
 * little-endian command followed by a length, and then a body. anlyData returns a reply's body
 * only when the command matches and the buffer holds the full length.
 */
package com.sydefen.comm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;

import org.junit.Test;

/** The LAN search request and reply against hand-made little-endian bytes. */
public class SydeFenPackTest {

	@Test
	public void searchRequest() {
		// 4 header bytes plus a 32-byte body: command 0xA007 stored low byte first, length 32, and
		// then the body "0" padded with zeros.
		byte[] expected = new byte[36];
		expected[0] = 0x07;
		expected[1] = (byte) 0xA0;
		expected[2] = 32;
		expected[4] = '0';
		assertArrayEquals(expected, SydeFenPack.GooSearchDeviceRequest("0"));
	}

	@Test
	public void searchReplyInReceiveBuffer() {
		byte[] buffer = new byte[1024];
		// The 0x55 fill shows that bytes past the reply's length are ignored.
		Arrays.fill(buffer, (byte) 0x55);
		// Command 0xA008 with length 52, that is a 32-byte id, a 16-byte address and a 4-byte
		// port.
		byte[] reply = { 0x08, (byte) 0xA0, 52, 0 };
		System.arraycopy(reply, 0, buffer, 0, 4);
		System.arraycopy(Arrays.copyOf("hu0001".getBytes(), 32), 0, buffer, 4, 32);
		System.arraycopy(Arrays.copyOf("127.0.0.1".getBytes(), 16), 0, buffer, 36, 16);
		// 0x1B59 read little-endian is 7001.
		System.arraycopy(new byte[] { 0x59, 0x1B, 0, 0 }, 0, buffer, 52, 4);

		byte[] body = SydeFenPack.anlyData(buffer, (short) 0xA008);
		assertEquals(52, body.length);
		SydeFenPack._GooSearchDeviceResponse rsp = SydeFenPack._GooSearchDeviceResponse.deserialize(body, 0);
		assertArrayEquals(Arrays.copyOf("hu0001".getBytes(), 32), rsp.deviceId);
		assertArrayEquals(Arrays.copyOf("127.0.0.1".getBytes(), 16), rsp.addr);
		assertEquals(7001, rsp.bindport);

		// A different command gives null, and so does a 40-byte buffer, which is shorter than 4 +
		// 52.
		assertNull(SydeFenPack.anlyData(buffer, (short) 0xA007));
		assertNull(SydeFenPack.anlyData(Arrays.copyOf(buffer, 40), (short) 0xA008));
	}
}
