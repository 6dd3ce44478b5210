/*
 * Checks the Wi-Fi search and config TLV classes against hand-built buffers. A search response is
 * an int count followed by 68-byte records: a 32-byte name, a 32-byte ssid and an int level. A
 * config request is 192 bytes, and a config response is one int result.
 */
package com.video.h264;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.junit.Test;

/** The Wi-Fi TLVs against bytes laid out by hand (little-endian, NUL-padded text). */
public class WifiTlvTest {

	@Test
	public void searchResponseCountThenRecordsOf68Bytes() throws IOException {
		// The buffer holds 4 bytes of count plus two 68-byte records. Each field is reached by
		// setting the position, and bytes never written stay zero as NUL padding.
		ByteBuffer b = ByteBuffer.allocate(4 + 2 * 68).order(ByteOrder.LITTLE_ENDIAN);
		b.putInt(2);
		// The first record starts at 4, with its ssid at 36 and its level at 68.
		b.put("Home".getBytes()).position(4 + 32).put("wpa2".getBytes()).position(4 + 64).putInt(-40);
		// The second record starts at 72, so its level sits at 136. "Café" takes five UTF-8 bytes,
		// so the check on its name shows the text is read back as UTF-8.
		b.put("Café".getBytes("UTF-8")).position(72 + 64).putInt(80);
		byte[] data = b.array();

		assertEquals(2, TLV_V_WifiSearchResponse.deserialize(data, 0));
		TLV_V_WifiInfo first = TLV_V_WifiInfo.deserialize(data, 4);
		assertEquals("Home", first.name);
		assertEquals("wpa2", first.ssid);
		assertEquals(-40, first.level);
		TLV_V_WifiInfo second = TLV_V_WifiInfo.deserialize(data, 4 + 68);
		assertEquals("Café", second.name);
		assertEquals(80, second.level);
		try {
			// Starting at 73 leaves 140 - 73 = 67 bytes, one short of a record, and this must
			// raise IOException.
			TLV_V_WifiInfo.deserialize(data, 4 + 68 + 1);
			fail("a cut record must not parse");
		} catch (IOException expected) {
		}
	}

	@Test
	public void configRequestAndResponse() throws IOException {
		TLV_V_WifiConfigRequest request = new TLV_V_WifiConfigRequest();
		request.name[0] = 'N';
		request.ssid[0] = 'S';
		// password[31] lands at out[191], so the 32-byte password fills 160..191 and the ssid
		// field runs 32..159.
		request.password[31] = 'P';
		byte[] out = request.serialize();
		assertEquals(192, out.length);
		assertEquals('N', out[0]);
		assertEquals('S', out[32]);
		assertEquals('P', out[191]);

		assertArrayEquals(new byte[] { 7, 0, 0, 0 }, searchRequest(7));
		// Offset 1 skips the leading 9, so bytes 01 00 00 00 read as 1. The next check shows the
		// order: 04 03 02 01 reads as 0x01020304.
		assertEquals(1, TLV_V_WifiConfigResponse.deserialize(new byte[] { 9, 1, 0, 0, 0 }, 1).result);
		assertEquals(0x01020304, TLV_V_WifiConfigResponse.deserialize(new byte[] { 4, 3, 2, 1 }, 0).result);
	}

	private static byte[] searchRequest(int reverse) throws IOException {
		TLV_V_WifiSearchRequest request = new TLV_V_WifiSearchRequest();
		request.reverse = reverse;
		return request.serialize();
	}
}
