/*
 * Decodes CAN frames, chosen by frame ID, into fields of a CanInfo object, and turns the stored
 * control words into Chinese display labels. setInfo is the entry point: it always runs the
 * monitoring decoder, then the V7 or S9 layout chosen by the shared CAR_MODE string. That value
 * must be set before frames arrive, and the label getters read it too. Multi-byte fields are built
 * with BinaryUtils, first byte least significant, and nested length checks let a short frame fill
 * only its leading fields. The converters and image selectors map decoded values for display.
 */
package com.renvaza.hptmtp.utils;

import com.renvaza.hptmtp.R;
import com.renvaza.hptmtp.bean.CanInfo;

public class CanInfoHelp {
    /**
     * IDs are written so the hex digits match the name, e.g. MAIN_PAGE_525 is 0x525, which is 1317
     * in decimal; callers must pass the raw frame ID in this numbering.
     */
    public final static int MAIN_PAGE_255 = 0x0255;
    public final static int MAIN_PAGE_254 = 0x0254;
    public final static int MAIN_PAGE_525 = 0x0525;

    public final static String V7 = "v7";
    public final static String S9 = "s9";

    /**
     * This is a mutable global read by every decoder below; any value other than V7 or S9 makes
     * setInfo ignore all frames but the monitoring ones and makes the getters return "".
     */
    public static String CAR_MODE = V7;

    /**
     * 主页数据 专版
     */
    public final static int MAIN_PAGE_328 = 0x0328;
    public final static int MAIN_PAGE_329 = 0x0329;
    public final static int MAIN_PAGE_330 = 0x0330;
    /**
     * 0x324, 0x325, 0x329 and 0x330 are decoded only in S9 mode, by setInfoV5.
     */
    public final static int MAIN_PAGE_324 = 0x0324;
    public final static int MAIN_PAGE_325 = 0x0325;

    /**
     * 主页数据 通版
     */
    public final static int MAIN_PAGE_205 = 0x0205;
    /**
     * 0x205 to 0x208, 0x252 and 0x254 are decoded only in V7 mode, by setInfoV7.
     */
    public final static int MAIN_PAGE_206 = 0x0206;
    public final static int MAIN_PAGE_207 = 0x0207;
    public final static int MAIN_PAGE_208 = 0x0208;

    public final static int MAIN_PAGE_252 = 0x0252;

    /**
     * The four monitoring IDs are decoded in every mode, by setMonitoringData.
     */
    public final static int MONITORING_PAGE_0x1B0 = 0x1B0;

    public final static int MONITORING_PAGE_0x1B1 = 0x1B1;

    public final static int MONITORING_PAGE_0x1B2 = 0x1B2;

    public final static int MONITORING_PAGE_0x1B3 = 0x1B3;

    /**
     * 设置车型数据
     * @param canInfo
     * @param id
     * @param data
     */
    public static void setInfo(CanInfo canInfo, int id, byte[] data) {
        // The S9 mode is routed to setInfoV5, and only frame IDs handled there take effect; any
        // other ID is ignored without error. The monitoring frames are decoded in every mode.
        setMonitoringData(canInfo, id, data);
        // CAR_MODE must be non-null because equals is called on it; each frame goes to at most one
        // of the two layouts.
        if (CAR_MODE.equals(V7)) {
            setInfoV7(canInfo, id, data);
        } else if (CAR_MODE.equals(S9)) {
            setInfoV5(canInfo, id, data);
        }
    }

    /**
     * S9 layout. A frame shorter than a check's bound is only partly decoded: e.g. a 6-byte 0x324
     * frame sets engine and driver speed but leaves output volume and temperature as they were.
     */
    private static void setInfoV5(CanInfo canInfo, int id, byte[] data) {
        if (id == MAIN_PAGE_525) {
            if (data.length >= 1 + 1) {
                // The rotation angle stays signed: bytes 0x38, 0xFF give 0xFF38, which is -200.
                canInfo.setRotationAngle(BinaryUtils.byte2short(data[0], data[1]));
            }
        } else if (id == MAIN_PAGE_324) {
            if (data.length >= 3 + 1) {
                // Bytes 0 and 1 of 0x324 are not read; bytes 2 and 3, e.g. 0x10, 0x27, give engine
                // speed 0x2710 = 10000.
                short data2 = BinaryUtils.byte2short(data[2], data[3]);
                canInfo.setEngineRotationSpeed(BinaryUtils.byte2U16(data2));
                if (data.length >= 5 + 1) {
                    data2 = BinaryUtils.byte2short(data[4], data[5]);
                    canInfo.setDriverRotationSpeed(BinaryUtils.byte2U16(data2));

                    if (data.length >= 7 + 1) {
                        // Here output volume and temperature are single unsigned bytes (0 to 255),
                        // while V7 sends them as 16-bit words.
                        canInfo.setOutputVolume(BinaryUtils.byte2U8(data[6]));
                        canInfo.setTemperature(BinaryUtils.byte2U8(data[7]));
                    }
                }
            }
        } else if (id == MAIN_PAGE_325) {
            if (data.length >= 1 + 1) {
                canInfo.setOil(BinaryUtils.byte2U8(data[0]));
                canInfo.setPumpUpSpeed(BinaryUtils.byte2U8(data[1]));

                if (data.length >= 3 + 1) {
                    short data2 = BinaryUtils.byte2short(data[2], data[3]);
                    // The same word is stored as both ControlState and ControlState3, so labels
                    // read from either field see the S9 bits.
                    canInfo.setControlState(BinaryUtils.byte2U16(data2));
                    canInfo.setControlState3(BinaryUtils.byte2U16(data2));
                }
            }
        } else if (id == MAIN_PAGE_329) {
            if (data.length >= 3 + 1) {
                // Bytes 0 to 3, least significant first, form an unsigned 32-bit value held in a
                // long, e.g. 0xFF in all four gives 4294967295.
                canInfo.setAll(BinaryUtils.byte2U32(data[0], data[1], data[2], data[3]));
            }
        } else if (id == MAIN_PAGE_330) {
            // Frame 0x330 needs all eight bytes, since only bytes 4 to 7 are read.
            if (data.length >= 7 + 1) {
                canInfo.setUnit(BinaryUtils.byte2U32(data[4], data[5], data[6], data[7]));
            }
        }
    }

    /**
     * Decodes the monitoring frames 0x1B0 to 0x1B3 for setInfo.
     */
    private static void setMonitoringData(CanInfo canInfo, int id, byte[] data) {
        if (id == MONITORING_PAGE_0x1B0) {
            if (data.length >= 1 + 1) {
                // Each word is unsigned 16-bit: byte2short then byte2U16 turns 0xFF, 0xFF into
                // 65535 rather than -1.
                short data2 = BinaryUtils.byte2short(data[0], data[1]);
                canInfo.setData1(BinaryUtils.byte2U16(data2));

                if (data.length >= 3 + 1) {
                    data2 = BinaryUtils.byte2short(data[2], data[3]);
                    canInfo.setData2(BinaryUtils.byte2U16(data2));

                    if (data.length >= 5 + 1) {
                        data2 = BinaryUtils.byte2short(data[4], data[5]);
                        canInfo.setData3(BinaryUtils.byte2U16(data2));
                    }
                }
            }
        } else if (id == MONITORING_PAGE_0x1B1) {
            if (data.length >= 1 + 1) {
                short data2 = BinaryUtils.byte2short(data[0], data[1]);
                // 0x1B1 fills the minimum fields in the same order as 0x1B0 fills data1 to data3.
                canInfo.setMinData1(BinaryUtils.byte2U16(data2));

                if (data.length >= 3 + 1) {
                    data2 = BinaryUtils.byte2short(data[2], data[3]);
                    canInfo.setMinData2(BinaryUtils.byte2U16(data2));

                    if (data.length >= 5 + 1) {
                        data2 = BinaryUtils.byte2short(data[4], data[5]);
                        canInfo.setMinData3(BinaryUtils.byte2U16(data2));
                    }
                }
            }
        } else if (id == MONITORING_PAGE_0x1B2) {
            // Three bytes are enough for the state; bytes 0, 1 and 3 are not read, and the number
            // needs the frame to reach byte 5.
            if (data.length >= 2 + 1) {
                int tmp = BinaryUtils.byte2U8(data[2]);
                // Only bit 0 of byte 2 decides the label, so every frame of at least three bytes
                // overwrites the state with 通过 or 未通过.
                if (BinaryUtils.getBitFromInt(tmp, 0) > 0) {
                    canInfo.setState("通过");
                } else {
                    canInfo.setState("未通过");
                }

                if (data.length >= 5 + 1) {
                    short data2 = BinaryUtils.byte2short(data[4], data[5]);
                    canInfo.setNumber(BinaryUtils.byte2U16(data2));
                }
            }
        } else if (id == MONITORING_PAGE_0x1B3) {
            if (data.length >= 1 + 1) {
                short data2 = BinaryUtils.byte2short(data[0], data[1]);
                // 0x1B3 writes the same MinData1 field as the first word of 0x1B1, so whichever of
                // the two frames arrives last sets it.
                canInfo.setMinData1(BinaryUtils.byte2U16(data2));

            }
        }
    }

    /**
     * V7 layout: every field is a 16-bit word at an even offset, except the 32-bit totals of 0x252
     * and 0x254; as in S9, a short frame fills only the words it fully contains.
     */
    private static void setInfoV7(CanInfo canInfo, int id, byte[] data) {
        if (id == MAIN_PAGE_205) {
            if (data.length >= 1 + 1) {
                short data2 = BinaryUtils.byte2short(data[0], data[1]);
                // Bytes 0x01, 0x01 give 0x0101, with bits 0 and 8 set, which getControlWay and
                // getPump read in V7 mode as 近控 and 正泵.
                canInfo.setControlState(BinaryUtils.byte2U16(data2));

                if (data.length >= 3 + 1) {
                    data2 = BinaryUtils.byte2short(data[2], data[3]);
                    canInfo.setControlState2(BinaryUtils.byte2U16(data2));

                    if (data.length >= 5 + 1) {
                        data2 = BinaryUtils.byte2short(data[4], data[5]);
                        canInfo.setControlState3(BinaryUtils.byte2U16(data2));

                        if (data.length >= 7 + 1) {
                            data2 = BinaryUtils.byte2short(data[6], data[7]);
                            canInfo.setControlState4(BinaryUtils.byte2U16(data2));
                        }
                    }
                }
            }
        } else if (id == MAIN_PAGE_206) {
            if (data.length >= 1 + 1) {
                short data2 = BinaryUtils.byte2short(data[0], data[1]);
                canInfo.setEngineRotationSpeed(BinaryUtils.byte2U16(data2));

                if (data.length >= 3 + 1) {
                    data2 = BinaryUtils.byte2short(data[2], data[3]);
                    canInfo.setDriverRotationSpeed(BinaryUtils.byte2U16(data2));

                    if (data.length >= 5 + 1) {
                        data2 = BinaryUtils.byte2short(data[4], data[5]);
                        // Temperature and oil are full 16-bit values here, unlike the single bytes
                        // used in S9.
                        canInfo.setTemperature(BinaryUtils.byte2U16(data2));

                        if (data.length >= 7 + 1) {
                            data2 = BinaryUtils.byte2short(data[6], data[7]);
                            canInfo.setOil(BinaryUtils.byte2U16(data2));
                        }
                    }
                }
            }
        } else if (id == MAIN_PAGE_207) {
            if (data.length >= 1 + 1) {
                short data2 = BinaryUtils.byte2short(data[0], data[1]);
                canInfo.setOutputVolume(BinaryUtils.byte2U16(data2));

                if (data.length >= 3 + 1) {
                    data2 = BinaryUtils.byte2short(data[2], data[3]);
                    canInfo.setPumpUpSpeed(BinaryUtils.byte2U16(data2));
                }
            }
        } else if (id == MAIN_PAGE_208) {
            if (data.length >= 1 + 1) {
                short data2 = BinaryUtils.byte2short(data[0], data[1]);
                // X and Y are unsigned, but the angle below keeps its sign, as in S9 frame 0x525.
                canInfo.setRotationX(BinaryUtils.byte2U16(data2));

                if (data.length >= 3 + 1) {
                    data2 = BinaryUtils.byte2short(data[2], data[3]);
                    canInfo.setRotationY(BinaryUtils.byte2U16(data2));

                    if (data.length >= 5 + 1) {
                        canInfo.setRotationAngle(BinaryUtils.byte2short(data[4], data[5]));
                    }
                }
            }
        } else if (id == MAIN_PAGE_252) {
            if (data.length >= 3 + 1) {
                // 0x252 and 0x254 each carry one unsigned 32-bit value in bytes 0 to 3, so both
                // need at least four bytes.
                canInfo.setAll(BinaryUtils.byte2U32(data[0], data[1], data[2], data[3]));
            }
        } else if (id == MAIN_PAGE_254) {
            if (data.length >= 3 + 1) {
                canInfo.setUnit(BinaryUtils.byte2U32(data[0], data[1], data[2], data[3]));
            }
        }
    }

    /**
     * 操作方式   返回 近控、远控、上车
     * @param control
     * @return
     */
    public static String getControlWay(int control) {
        // Bits are tested from 0 upward and the first set one wins: control 0x6 (bits 1 and 2)
        // gives 远控. Bit 2 maps to a label that depends on the mode, and with neither mode set it
        // falls through to "".
        if (BinaryUtils.getBitFromInt(control, 0) > 0) {
            return "近控";
        } else if (BinaryUtils.getBitFromInt(control, 1) > 0) {
            return "远控";
        } else if (BinaryUtils.getBitFromInt(control, 2) > 0) {
            if (CAR_MODE.equals(V7)) {
                return "上车操作";
            } else if (CAR_MODE.equals(S9)) {
                return "活塞退回";
            }
        }
        return "";
    }

    /**
     * 泵动作   返回 正泵 反泵
     * @param control
     * @return
     */
    public static String getPump(int control) {
        // V7 reads the pump from bits 8 and 9, S9 from bits 3 and 4; forward wins when both are
        // set, e.g. V7 control 0x300 gives 正泵.
        if (CAR_MODE.equals(V7)) {
            if (BinaryUtils.getBitFromInt(control, 8) > 0) {
                return "正泵";
            } else if (BinaryUtils.getBitFromInt(control, 9) > 0) {
                return "反泵";
            }
        } else if (CAR_MODE.equals(S9)) {
            if (BinaryUtils.getBitFromInt(control, 3) > 0) {
                return "正泵";
            } else if (BinaryUtils.getBitFromInt(control, 4) > 0) {
                return "反泵";
            }
        }
        return "";
    }

    /**
     * 泵动作-》散热
     * @param control
     * @return
     */
    public static String getThermolysis(int control) {
        // Only V7 defines this bit; in S9 mode the result is always "", as it is for the other
        // V7-only getters below.
        if (CAR_MODE.equals(V7)) {
            if (BinaryUtils.getBitFromInt(control, 10) > 0) {
                return "散热";
            }
        }
        return "";
    }

    /**
     * 泵动作-》单、双退回
     * @param control
     * @return
     */
    public static String getReturn(int control) {
        if (CAR_MODE.equals(V7)) {
            // Bit 11 is tested first, so control 0x1800 gives 单退回.
            if (BinaryUtils.getBitFromInt(control, 11) > 0) {
                return "单退回";
            } else if (BinaryUtils.getBitFromInt(control, 12) > 0) {
                return "双退回";
            }
        }
        return "";
    }

    /**
     * 泵动作-》摆缸摆动
     * @param control
     * @return
     */
    public static String getSway(int control) {
        if (CAR_MODE.equals(V7)) {
            if (BinaryUtils.getBitFromInt(control, 13) > 0) {
                return "摆缸摆动";
            }
        }
        return "";
    }

    /**
     * 泵动作-》   搅拌 水泵
     * @param control
     * @return
     */
    public static String getPump2(int control) {
        if (CAR_MODE.equals(V7)) {
            // Bits 14 and 15 are tested in that order, so 0xC000 gives 搅拌反转.
            if (BinaryUtils.getBitFromInt(control, 14) > 0) {
                return "搅拌反转";
            } else if (BinaryUtils.getBitFromInt(control, 15) > 0) {
                return "水泵";
            }
        }
        return "";
    }

    /**
     * 控制手段   返回 油门加、油门减、熄火
     * @param control
     * @return
     */
    public static String getAccelerograph(int control) {
        // V7 only; bits 0, 1 and 2 are tested in that order, so control 0x3 gives 油门加.
        if (CAR_MODE.equals(V7)) {
            if (BinaryUtils.getBitFromInt(control, 0) > 0) {
                return "油门加";
            } else if (BinaryUtils.getBitFromInt(control, 1) > 0) {
                return "油门减";
            } else if (BinaryUtils.getBitFromInt(control, 2) > 0) {
                return "熄火";
            }
        }
        return "";
    }

    /**
     * ECO 与 STOP
     * @param control
     * @return
     */
    public static String getEcoAndStop(int control) {
        // V7 uses bit 0 for STOP and bit 1 for ECO, and STOP wins when both are set; S9 has only
        // STOP, at bit 8, and never returns ECO.
        if (CAR_MODE.equals(V7)) {
            if (BinaryUtils.getBitFromInt(control, 0) > 0) {
                return "STOP";
            } else if (BinaryUtils.getBitFromInt(control, 1) > 0) {
                return "ECO";
            }
        } else if (CAR_MODE.equals(S9)) {
            if (BinaryUtils.getBitFromInt(control, 8) > 0) {
                return "STOP";
            }
        }
        return "";
    }

    /**
     * 支撑状态
     * @param control
     * @return
     */
    public static String getSupportState(int control) {
        // Full support wins over left, and left over right: V7 tests bits 8 to 10 and S9 bits 5 to
        // 7, so V7 control 0x600 gives 左支撑.
        if (CAR_MODE.equals(V7)) {
            if (BinaryUtils.getBitFromInt(control, 8) > 0) {
                return "全支撑";
            } else if (BinaryUtils.getBitFromInt(control, 9) > 0) {
                return "左支撑";
            } else if (BinaryUtils.getBitFromInt(control, 10) > 0) {
                return "右支撑";
            }
        } else if (CAR_MODE.equals(S9)) {
            if (BinaryUtils.getBitFromInt(control, 5) > 0) {
                return "全支撑";
            } else if (BinaryUtils.getBitFromInt(control, 6) > 0) {
                return "左支撑";
            } else if (BinaryUtils.getBitFromInt(control, 7) > 0) {
                return "右支撑";
            }
        }
        return "";
    }

    /**
     * 左前支撑
     * @param control
     * @return
     */
    public static boolean isLeftBeforeSupport(int control) {
        // The four leg checks use bits 12 to 15 whatever CAR_MODE is, and each tests only its own
        // bit, so any combination of them can be true at once.
        boolean state = false;
        if (BinaryUtils.getBitFromInt(control, 12) > 0) {
            state = true;
        }
        return state;
    }

    /**
     * 左后支撑
     * @param control
     * @return
     */
    public static boolean isLeftAfterSupport(int control) {
        boolean state = false;
        if (BinaryUtils.getBitFromInt(control, 13) > 0) {
            state = true;
        }
        return state;
    }

    /**
     * 右前支撑
     * @param control
     * @return
     */
    public static boolean isRightBeforeSupport(int control) {
        boolean state = false;
        if (BinaryUtils.getBitFromInt(control, 14) > 0) {
            state = true;
        }
        return state;
    }

    /**
     * 右后支撑
     * @param control
     * @return
     */
    public static boolean isRightAfterSupport(int control) {
        boolean state = false;
        if (BinaryUtils.getBitFromInt(control, 15) > 0) {
            state = true;
        }
        return state;
    }

    public static int converterForReturn(int value) {
        // Integer arithmetic that multiplies before dividing: 270 gives 50 + 1350 / 27 = 100, 0
        // gives 50, and 10 gives 50 + 50 / 27 = 51 because the division truncates.
        return 50 + value * 5 / 27;
    }

    public static int converterForTemperature(int value) {
        // Temperature and oil are passed through unchanged, so the decoded value is shown as is.
        return value;
    }

    public static int converterForOil(int value) {
        return value;
    }

    public static int getLeftZhituiImage(boolean flag) {
        // true selects the down image and false the up image; the right-hand method below follows
        // the same rule.
        return flag ? R.mipmap.ic_zhitui_left_down : R.mipmap.ic_zhitui_left_up;
    }

    public static int getRightZhituiImage(boolean flag) {
        return flag ? R.mipmap.ic_zhitui_right_down : R.mipmap.ic_zhitui_right_up;
    }
}
