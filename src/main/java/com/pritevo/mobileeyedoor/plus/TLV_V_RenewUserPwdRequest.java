/*
 * Writes the three fixed-width fields back to back into the 64-byte password-change request.
 */
package com.pritevo.mobileeyedoor.plus;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

//Format: TLV_V_RenewUserPwdRequest (TLV 449), 64 bytes: name, old password, new password
class TLV_V_RenewUserPwdRequest {
	public byte[] name = new byte[32];
	public byte[] oldpwd = new byte[16];
	public byte[] newpwd = new byte[16];

	public static int GetStructSize() {
		return 32 + 16 + 16;
	}

	public byte[] serialize() throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		// A field array longer than its width is cut to that width; a shorter one makes write
		// throw IndexOutOfBoundsException.
		dos.write(name, 0, 32);
		dos.write(oldpwd, 0, 16);
		dos.write(newpwd, 0, 16);
		dos.close();
		baos.close();
		return baos.toByteArray();
	}
}
