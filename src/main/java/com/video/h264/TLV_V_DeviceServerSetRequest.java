package com.video.h264;

/**
 * Device server settings (TLV 469), 4 bytes: push switch, motion detection switch, email switch
 * (1 on, 0 off) and the lock delay in seconds, one byte each.
 */
class TLV_V_DeviceServerSetRequest {
	byte push;
	byte md;
	byte email;
	byte delaytime;

	public static int GetStructSize() {
		return 4;
	}

	public byte[] serialize() {
		return new byte[] { push, md, email, delaytime };
	}
}
