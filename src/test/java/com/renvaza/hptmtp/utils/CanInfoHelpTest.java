/*
 * Feeds CAN frames by id into CanInfoHelp.setInfo and checks the CanInfo fields they fill. It also
 * checks the status texts, outrigger flags, images and dial scale that are derived from control
 * bits. Results depend on the static CanInfoHelp.CAR_MODE. Tests that need S9 set it first, and
 * the After method puts V7 back so that later tests start in V7. bytes turns int literals into a
 * byte array, so values above 127 can be written plainly.
 */
package com.renvaza.hptmtp.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.renvaza.hptmtp.R;
import com.renvaza.hptmtp.bean.CanInfo;

import org.junit.After;
import org.junit.Test;

public class CanInfoHelpTest {

    @After
    public void resetCarMode() {
        CanInfoHelp.CAR_MODE = CanInfoHelp.V7;
    }

    private static byte[] bytes(int... values) {
        byte[] data = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            data[i] = (byte) values[i];
        }
        return data;
    }

    @Test
    public void v7ShortFramesFillOnlyTheirLeadingFields() {
        CanInfo info = new CanInfo();
        // A 5-byte 0x206 frame fills the two leading 16-bit values, low byte first: 0x2710 is
        // 10000 and 0x4E20 is 20000. The temperature stays 0.
        CanInfoHelp.setInfo(info, 0x206, bytes(0x10, 0x27, 0x20, 0x4E, 0x05));
        assertEquals(10000, info.getEngineRotationSpeed());
        assertEquals(20000, info.getDriverRotationSpeed());
        assertEquals(0, info.getTemperature());

        // In 0x208, FF FF reads as unsigned 65535 and 01 00 as 1, while 38 FF reads as signed
        // 0xFF38, which is -200.
        CanInfoHelp.setInfo(info, 0x208, bytes(0xFF, 0xFF, 0x01, 0x00, 0x38, 0xFF));
        assertEquals(65535, info.getRotationX());
        assertEquals(1, info.getRotationY());
        assertEquals(-200, info.getRotationAngle());

        // Three bytes leave getAll at 0. Four FF bytes in 0x254 give the unsigned 0xFFFFFFFF.
        CanInfoHelp.setInfo(info, 0x252, bytes(0x01, 0x02, 0x03));
        assertEquals(0, info.getAll());
        CanInfoHelp.setInfo(info, 0x254, bytes(0xFF, 0xFF, 0xFF, 0xFF));
        assertEquals(0xFFFFFFFFL, info.getUnit());
    }

    @Test
    public void framesOfTheOtherModeAreIgnored() {
        CanInfo info = new CanInfo();
        // In V7 mode a 0x324 frame changes nothing.
        CanInfoHelp.setInfo(info, 0x324, bytes(0, 0, 0xD0, 0x07));
        assertEquals(0, info.getEngineRotationSpeed());

        // In S9 the ids 0x206 and 0x330 are ignored, while 0x325 is read. Its first byte, 0x28,
        // gives oil 40, and its later bytes set the right-after support flag.
        CanInfoHelp.CAR_MODE = CanInfoHelp.S9;
        CanInfoHelp.setInfo(info, 0x206, bytes(0xD0, 0x07));
        assertEquals(0, info.getEngineRotationSpeed());
        CanInfoHelp.setInfo(info, 0x330, bytes(1, 2, 3, 4, 5, 6, 7));
        assertEquals(0, info.getUnit());
        CanInfoHelp.setInfo(info, 0x325, bytes(0x28, 0x0F, 0x00, 0xF0));
        assertEquals(40, info.getOil());
        assertTrue(info.isRightAfterSupport());
    }

    @Test
    public void monitoringFramesInEitherMode() {
        CanInfo info = new CanInfo();
        CanInfoHelp.CAR_MODE = CanInfoHelp.S9;
        // A 2-byte 0x1B2 frame leaves the state null. The full frame sets the state text and reads
        // 10 00 as 16.
        CanInfoHelp.setInfo(info, 0x1B2, bytes(0xFF, 0xFF));
        assertEquals(null, info.getState());
        CanInfoHelp.setInfo(info, 0x1B2, bytes(0xFF, 0xFF, 0xFE, 0xFF, 0x10, 0x00));
        assertEquals("未通过", info.getState());
        assertEquals(16, info.getNumber());
        // After both frames, MinData1 is the 5 from 0x1B3 and MinData2 is the 2 from the second
        // word of 0x1B1.
        CanInfoHelp.setInfo(info, 0x1B1, bytes(0x01, 0x00, 0x02, 0x00));
        CanInfoHelp.setInfo(info, 0x1B3, bytes(0x05, 0x00));
        assertEquals(5, info.getMinData1());
        assertEquals(2, info.getMinData2());
    }

    @Test
    public void statusTextsDependOnCarMode() {
        // In V7, bit groups of the control word map to texts. For example, 0b111 and 0b100 give
        // different control ways, and an unset group such as the pump at bit 4 gives an empty
        // string.
        assertEquals("近控", CanInfoHelp.getControlWay(0b111));
        assertEquals("上车操作", CanInfoHelp.getControlWay(0b100));
        assertEquals("反泵", CanInfoHelp.getPump(1 << 9));
        assertEquals("", CanInfoHelp.getPump(1 << 4));
        assertEquals("全支撑", CanInfoHelp.getSupportState(0x700));
        assertEquals("右支撑", CanInfoHelp.getSupportState(1 << 10));
        assertEquals("STOP", CanInfoHelp.getEcoAndStop(0b11));
        assertEquals("熄火", CanInfoHelp.getAccelerograph(0b100));
        assertEquals("双退回", CanInfoHelp.getReturn(1 << 12));
        assertEquals("水泵", CanInfoHelp.getPump2(1 << 15));

        // In S9 the bit positions move: bit 4 now gives the reverse pump and bit 8 gives STOP,
        // while 0b11 no longer gives STOP. Thermolysis and sway give empty strings for these bits.
        CanInfoHelp.CAR_MODE = CanInfoHelp.S9;
        assertEquals("活塞退回", CanInfoHelp.getControlWay(0b100));
        assertEquals("反泵", CanInfoHelp.getPump(1 << 4));
        assertEquals("左支撑", CanInfoHelp.getSupportState(1 << 6));
        assertEquals("STOP", CanInfoHelp.getEcoAndStop(1 << 8));
        assertEquals("", CanInfoHelp.getEcoAndStop(0b11));
        assertEquals("", CanInfoHelp.getThermolysis(1 << 10));
        assertEquals("", CanInfoHelp.getSway(1 << 13));
    }

    @Test
    public void outriggersReadBits12To15InEitherMode() {
        CanInfoHelp.CAR_MODE = CanInfoHelp.S9;
        // With bits 13 and 14 set, only left-after and right-before are true, which matches bits
        // 12 to 15 read as left-before, left-after, right-before and right-after.
        int control = (1 << 13) | (1 << 14);
        assertFalse(CanInfoHelp.isLeftBeforeSupport(control));
        assertTrue(CanInfoHelp.isLeftAfterSupport(control));
        assertTrue(CanInfoHelp.isRightBeforeSupport(control));
        assertFalse(CanInfoHelp.isRightAfterSupport(control));
        // The image helpers give the down icon for true and the up icon for false.
        assertEquals(R.mipmap.ic_zhitui_left_down, CanInfoHelp.getLeftZhituiImage(true));
        assertEquals(R.mipmap.ic_zhitui_right_up, CanInfoHelp.getRightZhituiImage(false));
    }

    @Test
    public void rotationDialScale() {
        // The dial puts 0 at 50 and moves 50/270 per unit: 270 gives 100 and -27 gives 45.
        assertEquals(50, CanInfoHelp.converterForReturn(0));
        assertEquals(100, CanInfoHelp.converterForReturn(270));
        assertEquals(45, CanInfoHelp.converterForReturn(-27));
    }
}
