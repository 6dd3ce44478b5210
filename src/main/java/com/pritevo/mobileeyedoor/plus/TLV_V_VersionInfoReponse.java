/*
 * Decodes the four-byte version-info reply body into its major and minor version numbers.
 */
package com.pritevo.mobileeyedoor.plus;

import java.io.IOException;
import java.nio.ByteBuffer;

//Format: TLV_V_VersionInfoReponse (TLV 39/40), 4 bytes: versionMajor, versionMinor (shorts)
class TLV_V_VersionInfoReponse {
	public short versionMajor;
	public short versionMinor;

	public static int GetStructSize() {
		return 4;
	}

	public static TLV_V_VersionInfoReponse deserialize(byte[] data, int iReadBefore)
			throws IOException {
		ByteBuffer byteBuffer = MyUtil.littleEndian(data, iReadBefore, GetStructSize());
		TLV_V_VersionInfoReponse rsp = new TLV_V_VersionInfoReponse();
		// The buffer's reads go in field order, so the major number must be read first; swapping
		// these two lines would swap the fields.
		rsp.versionMajor = byteBuffer.getShort();
		rsp.versionMinor = byteBuffer.getShort();
		return rsp;
	}
}
