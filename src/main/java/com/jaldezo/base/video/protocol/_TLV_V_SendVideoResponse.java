/*
 * Parses a reply into a little-endian result short and a reserved short; fewer than 4 bytes throws
 * BufferUnderflowException.
 */
package com.jaldezo.base.video.protocol;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class _TLV_V_SendVideoResponse {
    public short result;
    public short reserve;

    public _TLV_V_SendVideoResponse(byte[] rawRsp) {
        ByteBuffer byteBuffer = ByteBuffer.wrap(rawRsp);
        byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
        result = byteBuffer.getShort();
        reserve = byteBuffer.getShort();
    }
}
