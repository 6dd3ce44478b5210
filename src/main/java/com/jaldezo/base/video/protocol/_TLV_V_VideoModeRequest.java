/*
 * Packs a channel and a stream mode into the fixed 8-byte little-endian body of the stream-mode
 * request.
 */
package com.jaldezo.base.video.protocol;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Stream mode request (431): 2 channel + 2 reserve + 4 mode = 8 bytes, little-endian.
 */
public class _TLV_V_VideoModeRequest {
    public short channel;
    public int mode;

    public byte[] serialize() {
        ByteBuffer byteBuffer = ByteBuffer.allocate(8);
        byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
        byteBuffer.putShort(channel);
        // Two zero bytes fill the reserve field, so mode starts at offset 4.
        byteBuffer.putShort((short) 0);
        byteBuffer.putInt(mode);
        return byteBuffer.array();
    }
}
