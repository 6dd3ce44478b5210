package com.video.h264;

/**
 * Device server settings query (TLV 467): 4 reserved bytes.
 */
class TLV_V_DeviceServerGetRequest {

	public static int GetStructSize() {
		return 4;
	}

	public byte[] serialize() {
		return new byte[GetStructSize()];
	}
}
