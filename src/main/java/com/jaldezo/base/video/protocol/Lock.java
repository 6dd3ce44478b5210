/*
 * Builds and parses the fixed-size little-endian payloads for a device lock exchange and a
 * password change. unLock and editPassword copy each password into a zero-padded 32-byte field,
 * fill a private request struct and return its serialized bytes. getUnLockResult wraps a reply in
 * a response struct and returns its leading status short. No state outlives a call, so the methods
 * can run in any order.
 */
package com.jaldezo.base.video.protocol;

import com.jaldezo.base.video.bean.DeviceInfo;
import com.jaldezo.base.video.utils.Encrypt;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class Lock {
    /**
     * Type codes for the lock and password-renewal messages; the methods here return only the
     * value bytes, not these tags.
     */
    public final static int TLV_T_LOCK_REQ = 0x1A9;
    public final static int TLV_T_LOCK_RSP = 0x1AA;
    public final static int TLV_T_RENEW_GLOCKPWD_REQ = 0x1B8;
    public final static int TLV_T_RENEW_UNGLKPWD_RSP = 0x1B9;

    public static byte[] unLock(DeviceInfo device, String pwd) {

        // Passwords longer than 32 bytes are cut to 32, and shorter ones leave trailing zeros, so
        // a 6-byte value fills bytes 0 to 5 while 6 to 31 stay 0.
        byte[] password = new byte[32];
        byte[] srcPwd = Encrypt.getEncryPwdByte(pwd);
        System.arraycopy(srcPwd, 0, password, 0, srcPwd.length > password.length ? password.length : srcPwd.length);

        _TLV_V_Lock_Req request = new _TLV_V_Lock_Req();

        request.deviceId = Integer.valueOf(device.did);
        request.action = 0x01;
        // The channel is sent one higher than devChannel, so 0 goes out as 1, and the byte cast
        // wraps 255 plus one to 0.
        request.channel = (byte) (device.devChannel + 1);
        request.lockPwd = password;
        request.reverse = new byte[2];

        return request.serialize();
    }

    public static int getUnLockResult(byte[] data) {
        // Reads the first two bytes as a signed little-endian short, so 01 00 gives 1 and FF FF
        // gives -1; data under 4 bytes throws BufferUnderflowException.
        _TLV_V_Lock_Rsp res = new _TLV_V_Lock_Rsp(data);
        return res.result;
    }

    public static byte[] editPassword(DeviceInfo device, String oldPassword, String newPassword) {
        byte[] oldByte = new byte[32];
        // Unlike unLock, both passwords come straight from String.getBytes() in the platform
        // default charset, each cut or zero-padded to 32 bytes.
        byte[] srcOldByte = oldPassword.getBytes();
        System.arraycopy(srcOldByte, 0, oldByte, 0, srcOldByte.length > oldByte.length ? oldByte.length : srcOldByte.length);
        byte[] newByte = new byte[32];
        byte[] srcNewByte = newPassword.getBytes();
        System.arraycopy(srcNewByte, 0, newByte, 0, srcNewByte.length > newByte.length ? newByte.length : srcNewByte.length);
        _TLV_V_EDIT_PWD_Req request = new _TLV_V_EDIT_PWD_Req();
        request.newPwd = newByte;
        request.oldPwd = oldByte;
        request.reserve = new byte[2];
        return request.serialize();
    }

    private static class _TLV_V_Lock_Req {
        public static final int Data_Size = 42;
        public int deviceId;
        public byte[] lockPwd = new byte[32];
        public byte channel;
        public byte action;
        public byte[] reverse = new byte[2];

        public byte[] serialize() {
            // The fields fill the first 40 of the 42 bytes (4 + 32 + 1 + 1 + 2), so the last two
            // stay zero; lockPwd must hold at least 32 bytes.
            ByteBuffer byteBuffer = ByteBuffer.allocate(Data_Size);
            byteBuffer.order(ByteOrder.LITTLE_ENDIAN);

            byteBuffer.putInt(deviceId);
            byteBuffer.put(lockPwd, 0, 32);
            byteBuffer.put(channel);
            byteBuffer.put(action);
            byteBuffer.put(reverse);
            return byteBuffer.array();
        }
    }

    private static class _TLV_V_Lock_Rsp {
        public short result;
        public short reverse;

        public static final int Data_Size = 4;

        public _TLV_V_Lock_Rsp(byte[] data) {
            ByteBuffer infoBuffer = ByteBuffer.wrap(data);
            infoBuffer.order(ByteOrder.LITTLE_ENDIAN);
            result = infoBuffer.getShort();
            reverse = infoBuffer.getShort();
        }

        public int GetStructSize() {
            return Data_Size;
        }
    }

    private static class _TLV_V_EDIT_PWD_Req {
        public static final int Data_Size = 66;
        public byte[] oldPwd = new byte[32];
        public byte[] newPwd = new byte[32];
        public byte[] reserve = new byte[2];

        public _TLV_V_EDIT_PWD_Req() {
        }

        public byte[] serialize() {
            // Each array is written whole, so exactly 66 bytes come out only when both passwords
            // are 32 bytes and reserve is 2, as editPassword sets them.
            ByteBuffer byteBuffer = ByteBuffer.allocate(Data_Size);
            byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
            byteBuffer.put(oldPwd);
            byteBuffer.put(newPwd);
            byteBuffer.put(reserve);
            return byteBuffer.array();
        }
    }

    /**
     * Same 4-byte layout as _TLV_V_Lock_Rsp: a status short, then a reserved short.
     */
    private static class _TLV_V_EDIT_PWD_Rsp {
        public short result;
        public short reserve;

        public static final int Data_Size = 4;

        public _TLV_V_EDIT_PWD_Rsp(byte[] data) {
            ByteBuffer infoBuffer = ByteBuffer.wrap(data);
            infoBuffer.order(ByteOrder.LITTLE_ENDIAN);

            result = infoBuffer.getShort();
            reserve = infoBuffer.getShort();
        }

        public int GetStructSize() {
            return Data_Size;
        }
    }
}
