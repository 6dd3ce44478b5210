/*
 * Serializes a 4-byte request: the bvideo byte followed by three reserved bytes, which stay zero
 * as allocated.
 */
package com.jaldezo.base.video.protocol;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class _TLV_V_SendVideoRequest {
    public byte bvideo;
    public byte[] reserve = new byte[3];

    public byte[] serialize() {
        ByteBuffer byteBuffer = ByteBuffer.allocate(4);
        byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
        byteBuffer.put(bvideo);
        byteBuffer.put(reserve);
        return byteBuffer.array();
    }

}
