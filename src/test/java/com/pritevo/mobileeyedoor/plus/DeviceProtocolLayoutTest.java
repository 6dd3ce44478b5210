/*
 * Feeds hand-built byte arrays to the deserialize methods of the packet and TLV classes and checks
 * each field's offset, width and byte order. It also checks a few serialize results, and that
 * too-short input throws IOException.
 */
package com.pritevo.mobileeyedoor.plus;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.util.Arrays;

import org.junit.Test;

/** The add screen's packet structures against hand-made little-endian bytes. */
public class DeviceProtocolLayoutTest {

	/**
	 * Each int is cast to a byte, so 200 becomes the signed byte -56.
	 */
	private static byte[] b(int... v) {
		byte[] r = new byte[v.length];
		for (int i = 0; i < v.length; i++) r[i] = (byte) v[i];
		return r;
	}

	/**
	 * Pads the text with zero bytes up to the field size, or cuts it short.
	 */
	private static byte[] text(String s, int size) {
		return Arrays.copyOf(s.getBytes(), size);
	}

	@Test
	public void packetAndTlvHeaders() throws IOException {
		// length in network order, sequence little-endian, after 2 bytes read before
		byte[] head = b(9, 9, 0, 0, 0x01, 0x02, 7, 0, 0, 0);
		// Bytes 0x01 0x02 give the length 0x102, read big-endian; bytes 7 0 0 0 give sequence 7.
		OwspPacketHeader h = OwspPacketHeader.deserialize(head, 2);
		assertEquals(0x102, h.packet_length);
		assertEquals(7, h.packet_seq);
		// serialize writes back the same eight bytes it read.
		assertArrayEquals(Arrays.copyOfRange(head, 2, 10), h.serialize());

		TLV_HEADER t = TLV_HEADER.deserialize(b(0, 0, 0xD4, 0x01, 0x08, 0x00), 2);
		assertEquals(468, t.tlv_type);
		assertEquals(8, t.tlv_len);
		// 0xEE 0x03 is type 1006 and 0xFF 0xFF is length 65535, so the length is read unsigned.
		t = TLV_HEADER.deserialize(b(0xEE, 0x03, 0xFF, 0xFF), 0);
		assertEquals(1006, t.tlv_type);
		assertEquals(0xFFFF, t.tlv_len);
	}

	@Test
	public void replies() throws IOException {
		// From offset 1 the reply gives result 0x23, then push 1, md 0, email 1 and delaytime 200,
		// which was the signed byte -56, so it is read unsigned.
		TLV_V_DeviceServerGetResponse s = TLV_V_DeviceServerGetResponse.deserizlize(
				b(0, 0x23, 0, 1, 0, 1, 200, 0, 0), 1);
		assertEquals(0x23, s.result);
		assertEquals(Arrays.asList(1, 0, 1, 200), Arrays.asList(s.push, s.md, s.email, s.delaytime));

		TLV_V_VersionInfoReponse v = TLV_V_VersionInfoReponse.deserialize(b(4, 0, 9, 0), 0);
		assertEquals(49, v.versionMajor * 10 + v.versionMinor);

		byte[] two = b(2, 0, 0, 0);
		assertEquals(2, TLV_V_LoginResponse.deserialize(two, 0).result);
		assertEquals(2, TLV_V_RenewUserPwdResponse.deserialize(two, 0).result);
		assertEquals(2, TLV_T_TIMESYNRSP.deserialize(two, 0).result);
		// These two are only checked not to throw on four bytes.
		_TLV_V_NOTRECOGNIZE.deserialize(two, 0);
		TLV_V_DeviceServerSetResponse.deserizlize(two, 0);

		byte[] info = new byte[52];
		System.arraycopy(text("ACME", 16), 0, info, 0, 16);
		System.arraycopy(text("hu0042", 16), 0, info, 16, 16);
		System.arraycopy(text("front door", 16), 0, info, 32, 16);
		info[48] = 4;
		info[49] = 3;
		TLV_V_DVSInfoRequest d = TLV_V_DVSInfoRequest.deserialize(info, 0);
		assertArrayEquals(text("hu0042", 16), d.equipmentIdentity);
		assertArrayEquals(text("front door", 16), d.equipmentName);
		// trim removes the zero padding, since String.trim drops characters up to space.
		assertEquals("ACME", new String(d.companyIdentity).trim());
		assertEquals(4, d.channleNumber);
		assertEquals(3, d.deivceType);

		assertArrayEquals(new byte[4], new TLV_V_DeviceServerGetRequest().serialize());

		byte[] user = new byte[52];
		System.arraycopy(text("admin", 32), 0, user, 0, 32);
		user[48] = 5;
		// With no offset, the record is read from the array's start: a 32-byte name, and reserve
		// at byte 48.
		_TLV_V_UserPWD u = _TLV_V_UserPWD.deserialize(user);
		assertEquals("admin", u.getUserName());
		assertEquals(5, u.reserve);
	}

	@Test
	public void shortRepliesThrow() {
		try {
			// Seven bytes are one short of the eight that this reply reads above.
			TLV_V_DeviceServerGetResponse.deserizlize(new byte[7], 0);
			fail();
		} catch (IOException expected) {
		}
		try {
			// A four-byte result read from offset 1 would need five bytes.
			TLV_V_RenewUserPwdResponse.deserialize(new byte[4], 1);
			fail();
		} catch (IOException expected) {
		}
	}
}
