/*
 * Converts between int values and byte arrays. toInt reads four big-endian bytes, toBytes writes
 * four big-endian bytes, and the order-taking methods write four or two bytes in either order.
 */
package com.mivolor.etoolc.db.bytes;

import java.nio.ByteOrder;

/**
 * @function: 大小端
 * 大端的特点是数据的高位字节保存在低地址上。符合人类正向思维。
 * 小端的特点是数据的高位字节保存在高地址上。
 */
public class ByteConverter {

    /**
     * int 4字节转换
     */

    public static int toInt(byte[] bytes) {
        // Each byte is masked with 0xff so a negative byte does not sign-extend, and bytes[0] goes
        // highest: {0, 0, 1, 2} gives 258. Only indices 0 to 3 are read.
        return ((int) (0xff & bytes[3]) | (int) (0xff & bytes[2]) << 8 | (int) (0xff & bytes[1]) << 16 | (int) (0xff & bytes[0]) << 24);
    }

    public static byte[] toBytes(int intValue) {
        //int-->四字节
        return toBytesWithOrder(intValue, ByteOrder.BIG_ENDIAN);
    }


    //转换成byte 数组并制定大小端转换
    public static byte[] toBytesWithOrder(int intValue, ByteOrder byteOrder) {
        byte[] bytes = null;
        // An order matching neither constant, which for ByteOrder can only be null, leaves bytes
        // null, and null is returned.
        if (ByteOrder.LITTLE_ENDIAN == byteOrder) {
            bytes = new byte[]{
                    (byte) (intValue & 0xff),
                    (byte) ((intValue >> 8) & 0xff),
                    (byte) ((intValue >> 16) & 0xff),
                    (byte) ((intValue >> 24) & 0xff)
            };
        } else if (ByteOrder.BIG_ENDIAN == byteOrder) {
            bytes = new byte[]{
                    (byte) ((intValue >> 24) & 0xff),
                    (byte) ((intValue >> 16) & 0xff),
                    (byte) ((intValue >> 8) & 0xff),
                    (byte) (intValue & 0xff)
            };
        }
        return bytes;
    }


    /**
     * 短数据转换成字节，都是两字节
     */
    public static byte[] toShortBytes(int intValue, ByteOrder byteOrder) {
        byte[] bytes = null;
        if (ByteOrder.LITTLE_ENDIAN == byteOrder) {
            bytes = new byte[]{
                    (byte) (intValue & 0xff),
                    (byte) ((intValue >> 8) & 0xff),
            };
        } else if (ByteOrder.BIG_ENDIAN == byteOrder) {
            bytes = new byte[]{
                    (byte) ((intValue >> 8) & 0xff),
                    (byte) (intValue & 0xff),

            };
        }
        return bytes;
    }

}
