package com.pritevo.mobileeyedoor.plus;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

//Format: TLV_V_RenewUnlockPWDRequest (TLV 477), 40 bytes: old and new unlock password
//(16 bytes each, cut or zero-padded) and 8 reserved bytes
class _TLV_V_RenewUnlockPWDRequest {
	public static final int Data_Size = 40;
	public byte[] oldPwd = new byte[16];
	public byte[] newPwd = new byte[16];

	public _TLV_V_RenewUnlockPWDRequest(String oldPassword, String newPassword) {
		byte[] src = oldPassword.getBytes();
		System.arraycopy(src, 0, oldPwd, 0, Math.min(src.length, oldPwd.length));
		src = newPassword.getBytes();
		System.arraycopy(src, 0, newPwd, 0, Math.min(src.length, newPwd.length));
	}

	public byte[] serialize() {
		ByteBuffer byteBuffer = ByteBuffer.allocate(Data_Size);
		byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
		byteBuffer.put(oldPwd);
		byteBuffer.put(newPwd);
		return byteBuffer.array();
	}
}
