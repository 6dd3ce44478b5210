/*
 * Holds one video format record and converts it to and from a 16-byte little-endian layout of two
 * ints, two shorts and four single bytes. serialize and the byte[] constructor use the same field
 * order, so a record written by one reads back unchanged through the other.
 */
package com.jaldezo.base.video.protocol;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class OWSP_VideoDataFormat {
    public int codec;  //  编码标准
    public int bitrate;
    public short width; //  图像宽度
    public short height;// 图像高度
    public byte framerate;// 图像帧率
    public byte colorDepth;//  图像色度
    public byte frameInterval;//  I帧间隔
    public byte reserve;


    /**
     * This is the sum of the field widths: 4 + 4 + 2 + 2 + 1 + 1 + 1 + 1 = 16.
     */
    public static int GetStructSize() {
        return 16;
    }

    public byte[] serialize() {
        ByteBuffer byteBuffer = ByteBuffer.allocate(GetStructSize());
        byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
        byteBuffer.putInt(codec);
        byteBuffer.putInt(bitrate);
        byteBuffer.putShort(width);
        byteBuffer.putShort(height);
        byteBuffer.put(framerate);
        byteBuffer.put(colorDepth);
        byteBuffer.put(frameInterval);
        byteBuffer.put(reserve);
        return byteBuffer.array();
    }

    /**
     * Reads from offset 0 and needs at least 16 bytes, else BufferUnderflowException; any extra
     * bytes are ignored.
     */
    public OWSP_VideoDataFormat(byte[] data) {
        ByteBuffer byteBuffer = ByteBuffer.wrap(data);
        byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
        codec = byteBuffer.getInt();
        bitrate = byteBuffer.getInt();
        width = byteBuffer.getShort();
        height = byteBuffer.getShort();
        // Bytes are signed, so a framerate byte of 0xC8 reads as -56.
        framerate = byteBuffer.get();
        colorDepth = byteBuffer.get();
        frameInterval = byteBuffer.get();
        reserve = byteBuffer.get();

    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("codec  = " + codec).append("\t");
        sb.append("bitrate = " + bitrate).append("\t");
        sb.append("width = " + width).append("\t");
        sb.append("height = " + height).append("\t");
        sb.append("framerate = " + framerate).append("\t");
        sb.append("colorDepth = " + colorDepth).append("\t");
        sb.append("frameInterval = " + frameInterval).append("\t");
        sb.append("reserve = " + reserve).append("\t");
        return sb.toString();
    }
}
