package com.video.h264;

/**
 * Device restart request (TLV 465): 4 reserved bytes.
 */
class TLV_V_DeviceRestartRequest {

	public static int GetStructSize() {
		return 4;
	}

	public byte[] serialize() {
		return new byte[GetStructSize()];
	}
}
