/*
 * Parses a 24-byte little-endian reply made of a device id, a channel and a reserved short,
 * followed by a 16-byte OWSP_VideoDataFormat that is copied out and decoded by that class.
 */
package com.jaldezo.base.video.protocol;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class _TLV_V_VideoModeResponse {
    public int deviceId;
    public short channel;
    public short reserve;
    public OWSP_VideoDataFormat videoFormat;

    /**
     * The 4 + 2 + 2 header bytes plus the 16-byte format give 24.
     */
    public static int GetStructSize() {
        return 24;
    }

    public _TLV_V_VideoModeResponse(byte[] rawRsp) {
        ByteBuffer byteBuffer = ByteBuffer.wrap(rawRsp);
        byteBuffer.order(ByteOrder.LITTLE_ENDIAN);

        deviceId = byteBuffer.getInt();
        channel = byteBuffer.getShort();
        reserve = byteBuffer.getShort();
        // Copying into a separate array lets OWSP_VideoDataFormat read from offset 0; a reply
        // shorter than 24 bytes throws BufferUnderflowException here or earlier.
        byte[] rawVFmt = new byte[OWSP_VideoDataFormat.GetStructSize()];
        byteBuffer.get(rawVFmt);
        videoFormat = new OWSP_VideoDataFormat(rawVFmt);
    }


    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("deviceid = " + deviceId).append("\t");
        sb.append("channel = " + channel).append("\t");
        sb.append("reservic = " + reserve).append("\t");
        sb.append("owsp videoFormat = " + videoFormat.toString());
        return sb.toString();
    }

}
