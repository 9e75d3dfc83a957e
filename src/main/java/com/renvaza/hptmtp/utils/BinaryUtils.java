/*
 * Static helpers that read one bit of an int and build unsigned or signed 16- and 32-bit values
 * from bytes; the multi-byte methods take the least significant byte first, except
 * byte2S32BigEndian, which takes it last.
 */
package com.renvaza.hptmtp.utils;

public class BinaryUtils {
    private final static int LOWEST_BIT = 0X00000001;

    /**
     * 取得 数据中的某一位的值
     * @param value
     * @param position 0低      31高
     * @return
     */
    public static final int getBitFromInt(int value, int position) {
        // Shifts the chosen bit down to bit 0, giving 0 or 1 for positions 0 to 30; e.g. value
        // 0b100 at position 2 gives 1.
        return ((LOWEST_BIT << position) & value) >> position;
    }

    // 进行格式转换到无符号8位
    public static int byte2U8(byte z) {
        return z & 0xFF;
    }

    // 进行格式转换到无符号16位（short）
    public static int byte2U16(short y) {
        return y & 0xFFFF;
    }

    public static short byte2short(byte y, byte z) {
        // The result stays signed: bytes 0xFF, 0xFF give -1, while byte2U16 of the same bytes
        // gives 65535.
        return (short)((z << 8) | (y & 0xFF));
    }

    // 进行格式转换到无符号16位（int）
    public static int byte2U16(byte y, byte z) {
        // y is the low byte: y=0x34, z=0x12 gives 0x1234 = 4660; masking each byte stops sign
        // extension.
        return ((z & 0xFF) << 8) | (y & 0xFF);
    }

    // 进行格式转换到无符号32位（long）
    public static long byte2U32(int y) {
        return y & 0xFFFFFFFFL;
    }

    // 进行格式转换到无符号32位（long）
    public static long byte2U32(byte y, byte z, byte z1, byte z2) {
        return ((long) (z2 & 0xFF) << 24) | ((z1 & 0xFF) << 16) | ((z & 0xFF) << 8) | (y & 0xFF);
    }

    public static int byte2S32(byte y, byte z, byte z1, byte z2) {
        return (z2 << 24) | ((z1 & 0xFF) << 16) | ((z & 0xFF) << 8) | (y & 0xFF);
    }

    public static int byte2S32BigEndian(byte y, byte z, byte z1, byte z2) {
        return ((y & 0xFF) << 24) | ((z & 0xFF) << 16) | ((z1 & 0xFF) << 8) | (z2 & 0xFF);
    }
}
