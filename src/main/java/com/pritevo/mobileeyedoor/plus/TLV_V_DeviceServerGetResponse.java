package com.pritevo.mobileeyedoor.plus;

import java.io.IOException;
import java.nio.ByteBuffer;

//Format: TLV_V_DeviceServerGetResponse (TLV 468), 8 bytes: result (short, 1 = done, 0x23 = permission
//denied), then as the set request (TLV 469) push, md, email switches (1 on, 0 off) and delaytime
//(the lock delay in seconds), unsigned bytes, then reserve (short)
class TLV_V_DeviceServerGetResponse {
	public short result;
	public int push;
	public int md;
	public int email;
	public int delaytime;

	public static int GetStructSize() {
		return 8;
	}

	public static TLV_V_DeviceServerGetResponse deserizlize(byte[] data, int iReadBefore)
			throws IOException {
		ByteBuffer byteBuffer = MyUtil.littleEndian(data, iReadBefore, GetStructSize());
		TLV_V_DeviceServerGetResponse rsp = new TLV_V_DeviceServerGetResponse();
		rsp.result = byteBuffer.getShort();
		rsp.push = byteBuffer.get() & 0xff;
		rsp.md = byteBuffer.get() & 0xff;
		rsp.email = byteBuffer.get() & 0xff;
		rsp.delaytime = byteBuffer.get() & 0xff;
		return rsp;
	}
}
