/*
 * Serializes the settings-query request as 4 zero bytes; nothing in it varies.
 */
package com.pritevo.mobileeyedoor.plus;

import java.io.IOException;

//Format: TLV_V_DeviceServerGetRequest (TLV 467), 4 reserved bytes
class TLV_V_DeviceServerGetRequest {

	public static int GetStructSize() {
		return 4;
	}

	public byte[] serialize() throws IOException {
		return new byte[GetStructSize()];
	}
}
