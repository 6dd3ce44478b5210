package com.video.h264;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Time sync request (TLV 1007), 16 bytes little-endian: zone (int, minutes east of UTC), year
 * (short), month, day, hour, minute, second (one byte each), 1 reserved byte, microsecond (int).
 */
class _TLV_V_TIMESYNREQ_NEW {
	int zone;
	int m_year;
	int m_month;
	int m_day;
	int m_hour;
	int m_minute;
	int m_second;
	int m_microsecond;

	public static int GetStructSize() {
		return 16;
	}

	public byte[] serialize() throws IOException {
		ByteBuffer byteBuffer = ByteBuffer.allocate(GetStructSize());
		byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
		byteBuffer.putInt(zone);
		byteBuffer.putShort((short) m_year);
		byteBuffer.put((byte) m_month);
		byteBuffer.put((byte) m_day);
		byteBuffer.put((byte) m_hour);
		byteBuffer.put((byte) m_minute);
		byteBuffer.put((byte) m_second);
		byteBuffer.put((byte) 0);
		byteBuffer.putInt(m_microsecond);
		return byteBuffer.array();
	}
}
