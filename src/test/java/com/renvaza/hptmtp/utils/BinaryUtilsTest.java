/*
 * Pins the bit and byte helpers of BinaryUtils to fixed values: single-bit reads, little-endian
 * assembly of unsigned and signed values from bytes given low first, and big-endian assembly of a
 * 4-byte CAN id.
 */
package com.renvaza.hptmtp.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class BinaryUtilsTest {

    @Test
    public void readsSingleBits() {
        assertEquals(1, BinaryUtils.getBitFromInt(0b1010, 1));
        assertEquals(0, BinaryUtils.getBitFromInt(0b1010, 2));
        assertEquals(1, BinaryUtils.getBitFromInt(0x8000, 15));
        // The top bit, 31, reads as -1 rather than 1.
        assertEquals(-1, BinaryUtils.getBitFromInt(0x80000000, 31));
    }

    @Test
    public void assemblesLittleEndianValues() {
        assertEquals(0xF0, BinaryUtils.byte2U8((byte) 0xF0));
        // Bytes come low first: 0x34 then 0x92 gives 0x9234, which is negative as a short;
        // byte2U16 turns it back into 37428.
        assertEquals((short) 0x9234, BinaryUtils.byte2short((byte) 0x34, (byte) 0x92));
        assertEquals(0x9234, BinaryUtils.byte2U16(BinaryUtils.byte2short((byte) 0x34, (byte) 0x92)));
        assertEquals(0x9234, BinaryUtils.byte2U16((byte) 0x34, (byte) 0x92));
        assertEquals(0xF1020304L, BinaryUtils.byte2U32((byte) 0x04, (byte) 0x03, (byte) 0x02, (byte) 0xF1));
        // An int of -1 read as unsigned 32 bits is 0xFFFFFFFF, held in a long.
        assertEquals(0xFFFFFFFFL, BinaryUtils.byte2U32(-1));
        assertEquals(-2, BinaryUtils.byte2S32((byte) 0xFE, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF));
    }

    @Test
    public void assemblesBigEndianCanId() {
        assertEquals(0x000001B3, BinaryUtils.byte2S32BigEndian((byte) 0, (byte) 0, (byte) 0x01, (byte) 0xB3));
        // Here bytes come most significant first, and a top byte of 0x80 gives a negative int.
        assertEquals(0x80000205, BinaryUtils.byte2S32BigEndian((byte) 0x80, (byte) 0, (byte) 0x02, (byte) 0x05));
    }
}
