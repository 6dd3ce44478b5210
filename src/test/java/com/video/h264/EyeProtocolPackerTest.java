/*
 * Each test calls one static EyeProtocolPacker builder and compares its whole result against an
 * expected array written as ints and narrowed by b.
 */
package com.video.h264;

import static org.junit.Assert.assertArrayEquals;

import com.dorberio.adapter.OWSP_DateTime;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The remote-settings packets EyeProtocolPacker builds, byte for byte (little-endian). */
@RunWith(RobolectricTestRunner.class)
public class EyeProtocolPackerTest {

	/**
	 * Casts each int to a byte and keeps only its low eight bits, so 0xFF becomes -1 and bytes
	 * above 127 can be written unsigned.
	 */
	private static byte[] b(int... v) {
		byte[] r = new byte[v.length];
		for (int i = 0; i < v.length; i++)
			r[i] = (byte) v[i];
		return r;
	}

	@Test
	public void timeSyncCarriesZoneAndDate() {
		OWSP_DateTime t = new OWSP_DateTime();
		t.m_year = 2024; t.m_month = 2; t.m_day = 29; t.m_hour = 23; t.m_minute = 59; t.m_second = 58;
		t.m_microsecond = 999;
		// The zone -60 minutes is 0xFFFFFFC4, stored as C4 FF FF FF. The year 2024 = 0x07E8 is
		// stored as E8 07. One zero byte follows the seconds. The microsecond 999 = 0x03E7 fills a
		// four-byte field.
		assertArrayEquals(b(0xC4, 0xFF, 0xFF, 0xFF, 0xE8, 0x07, 2, 29, 23, 59, 58, 0, 0xE7, 0x03, 0, 0),
				EyeProtocolPacker.createTimeSyncRequestPack(-60, t, 7));
	}

	@Test
	public void rebootAndServerSetBodies() {
		// Both builders return only a four-byte body. Reboot's body is all zeros, and the server
		// set body holds the four settings one byte each, in argument order.
		assertArrayEquals(b(0, 0, 0, 0), EyeProtocolPacker.createRebootCommandRequestPacket(3));
		assertArrayEquals(b(1, 0, 1, 9), EyeProtocolPacker.createDeviceServerSetReqPacket(1, 0, 1, 9, 3));
	}

	/**
	 * The argument 0x105 becomes the sequence bytes 05 01 00 00. The TLV type 0x1D3 is written D3
	 * 01 with length 04 00, then four zero body bytes.
	 */
	@Test
	public void serverGetIsAWholePacket() {
		// packet header (length 12 = TLV header + body + 4, sequence), TLV header (0x1D3, 4), body
		assertArrayEquals(b(12, 0, 0, 0, 0x05, 0x01, 0, 0, 0xD3, 0x01, 4, 0, 0, 0, 0, 0),
				EyeProtocolPacker.createDeviceServerGetRequestPacket(0x105));
	}
}
