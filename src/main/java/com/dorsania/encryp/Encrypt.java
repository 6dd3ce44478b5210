/*
 * XORs source bytes against a repeating key shifted by 25 (added in EncrypKey, subtracted in
 * decry), returning bytes or a String. Both return null for an empty key and fill only the first
 * strlen of BuffLen output bytes, leaving the rest zero.
 */
package com.dorsania.encryp;

public class Encrypt {
	public static byte[] EncrypKey(final byte[] SrcBuff, final int BuffLen, final int strlen, final byte[] key) {
		int KeyLen, SrcAsc;

		KeyLen = key.length;

		byte  DesBuff[] = null;
		if (KeyLen == 0) {
			return DesBuff;
		}

		int KeyPos = -1;
		DesBuff = new byte[BuffLen];
		for (int srcPos = 0; srcPos < strlen; srcPos++) {
			SrcAsc = SrcBuff[srcPos];

			// KeyPos cycles through the key; with three key bytes, source bytes 0 to 3 use key
			// bytes 0, 1, 2, 0.
			if (KeyPos < KeyLen - 1) {
				KeyPos++;
			} else {
				KeyPos = 0;
			}

			//加法
			SrcAsc = (SrcAsc ^ (key[KeyPos] + 25));
			DesBuff[srcPos] = (byte) SrcAsc;
		}
		return DesBuff;
	}

	public static String decry(final byte[] SrcBuff, final int BuffLen, final int strlen, final byte[] key) {
		int KeyLen, SrcAsc;
		KeyLen = key.length;

		String  tp = null;
		if (KeyLen == 0) {
			return tp;
		}

		int KeyPos = -1;

		int k;
		final
		byte  DesBuff[] = new byte[BuffLen];
		for (k = 0; k < strlen; k++) {
			SrcAsc = SrcBuff[k];

			if (KeyPos < KeyLen - 1) {
				KeyPos++;
			} else {
				KeyPos = 0;
			}

			SrcAsc = (SrcAsc ^ (key[KeyPos] - 25));
			DesBuff[k] = (byte) SrcAsc;
		}

		return new String(DesBuff);
	}
}
