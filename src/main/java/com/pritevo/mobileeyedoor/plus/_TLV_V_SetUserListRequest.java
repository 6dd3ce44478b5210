/*
 * Packs eight user-password records and eight reserved bytes into one fixed block of 8 × 52 + 8 =
 * 424 bytes for sending.
 */
package com.pritevo.mobileeyedoor.plus;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

//Format: TLV_V_SetUserListRequest
class _TLV_V_SetUserListRequest {

    public static int GetStructSize() {
        return _TLV_V_UserPWD.GetStructSize() * 8 + 8;
    }
    _TLV_V_UserPWD[] users = new _TLV_V_UserPWD[8];
    byte[] reserve = new byte[8]; // reserver


    /**
     * 序列化操作，用于发送给服务器的数据进行序列化
     *
     * @return
     */
    public byte[] serialize() {
        // 定义字节流，可以在内存中读取
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Java中的数据流
        DataOutputStream dos = new DataOutputStream(baos);
        try {
            // 写用户
            for (int i = 0 ; i < users.length; i ++){
                // All eight slots must be filled before serialize is called, because a null entry
                // throws here; each record adds exactly 52 bytes.
                byte[] user = users[i].serialize();
                dos.write(user, 0, _TLV_V_UserPWD.GetStructSize());
            }
            // 8字节保留
            dos.write(reserve, 0, 8);

            dos.close();
            baos.close();

            return baos.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Reached only on IOException, so callers must handle a null result.
        return null;

    }
}
