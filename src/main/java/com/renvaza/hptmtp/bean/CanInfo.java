/*
 * Holds one snapshot of machine readings as plain int and long fields plus a state string, filled
 * through setters and read back through getters. Several getters return no field directly but pass
 * a packed control-state integer to CanInfoHelp, which turns it into display text or a support
 * flag. setAllNull zeroes the numeric fields at once so a new set of readings starts from zero.
 * The class has no locking of its own, so an instance shared between threads must be guarded by
 * its callers, as CanInfoManager does with its lock.
 */
package com.renvaza.hptmtp.bean;

import com.renvaza.hptmtp.utils.CanInfoHelp;

/**
 * Each plain getter returns the last value set for its field, or 0 after setAllNull; no field is
 * computed from another inside this class.
 */
public class CanInfo {
    private long all;
    private int number;
    private int data1;
    private int data2;
    private int data3;
    /**
     * The three data fields and their min counterparts are stored independently, and nothing here
     * keeps a minData value at or below its matching data value.
     */
    private int minData1;
    private int minData2;
    private int minData3;
    private String state;

    /**
     * Zeroes every int and long field, including the sensor and control-state fields declared
     * further down, but leaves state with its last value, so a caller that needs it cleared must
     * also call setState.
     */
    public void setAllNull() {
        mEngineRotationSpeed = 0;
        mDriverRotationSpeed = 0;
        mTemperature = 0;
        mOil = 0;
        mControlState = 0;
        mControlState2 = 0;
        mControlState3 = 0;
        mControlState4 = 0;
        mOutputVolume = 0;
        mPumpUpSpeed = 0;
        mRotationAngle = 0;
        mRotationX = 0;
        mRotationY = 0;
        all = 0;
        unit = 0;
        data1 = 0;
        data2 = 0;
        data3 = 0;
        minData1 = 0;
        minData2 = 0;
        minData3 = 0;
        number = 0;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    private long unit;

    public int getData1() {
        return data1;
    }

    public void setData1(int data1) {
        this.data1 = data1;
    }

    public int getData2() {
        return data2;
    }

    public void setData2(int data2) {
        this.data2 = data2;
    }

    public int getData3() {
        return data3;
    }

    public void setData3(int data3) {
        this.data3 = data3;
    }

    public int getMinData1() {
        return minData1;
    }

    public void setMinData1(int minData1) {
        this.minData1 = minData1;
    }

    public int getMinData2() {
        return minData2;
    }

    public void setMinData2(int minData2) {
        this.minData2 = minData2;
    }

    public int getMinData3() {
        return minData3;
    }

    public void setMinData3(int minData3) {
        this.minData3 = minData3;
    }

    /**
     * Each sensor setter stores the integer exactly as given, with no scaling or range check, so
     * the matching getter returns that same number.
     */
    public void setEngineRotationSpeed(int engineRotationSpeed) {
        this.mEngineRotationSpeed = engineRotationSpeed;
    }

    public void setDriverRotationSpeed(int driverRotationSpeed) {
        this.mDriverRotationSpeed = driverRotationSpeed;
    }

    public void setTemperature(int temperature) {
        this.mTemperature = temperature;
    }

    public void setOil(int oil) {
        this.mOil = oil;
    }

    public void setControlState(int controlState) {
        this.mControlState = controlState;
    }

    public void setControlState2(int controlState2) {
        this.mControlState2 = controlState2;
    }

    public void setControlState3(int controlState3) {
        this.mControlState3 = controlState3;
    }

    public void setControlState4(int controlState4) {
        this.mControlState4 = controlState4;
    }

    public void setOutputVolume(int outputVolume) {
        this.mOutputVolume = outputVolume;
    }

    public void setPumpUpSpeed(int pumpUpSpeed) {
        this.mPumpUpSpeed = pumpUpSpeed;
    }

    public void setRotationAngle(int rotationAngle) {
        this.mRotationAngle = rotationAngle;
    }

    public void setRotationX(int rotationX) {
        this.mRotationX = rotationX;
    }

    public void setRotationY(int rotationY) {
        this.mRotationY = rotationY;
    }

    /**
     * all and unit are the only long fields, stored like the others without conversion.
     */
    public void setAll(long all) {
        this.all = all;
    }

    public void setUnit(long unit) {
        this.unit = unit;
    }

    public int getEngineRotationSpeed() {
        return mEngineRotationSpeed;
    }

    public int getDriverRotationSpeed() {
        return mDriverRotationSpeed;
    }

    public int getTemperature() {
        return mTemperature;
    }

    public int getOil() {
        return mOil;
    }

    public int getOutputVolume() {
        return mOutputVolume;
    }

    public int getPumpUpSpeed() {
        return mPumpUpSpeed;
    }

    public long getAll() {
        return all;
    }

    public long getUnit() {
        return unit;
    }

    public int getRotationX() {
        return mRotationX;
    }

    public int getRotationY() {
        return mRotationY;
    }

    public int getRotationAngle() {
        return mRotationAngle;
    }

    //检测信息
    private int mEngineRotationSpeed;//机器转速rpm
    private int mDriverRotationSpeed;//发动机转速rpm
    private int mTemperature;//发动机温度
    private int mOil;//液压油油温

    //控制器1负载控制状态:
    private int mControlState;//01泵机电比例;02泵机压比例；03泵限压;04泵恒功率 5泵脉冲;06泵恒转速；07回转电比例；08回转压比例；
    // 09回转限压；0A回转节能； 0B臂泵电比例；0C臂泵机比例; 0D臂泵压比例；0E臂限压；10修复工泵

    public String getControlWay() {
        // This getter and the five after it all read the same mControlState value and ask
        // CanInfoHelp for a different reading of it, so one update to mControlState changes all
        // six results together.
        return CanInfoHelp.getControlWay(mControlState);
    }

    public String getPump() {
        return CanInfoHelp.getPump(mControlState);
    }

    public String getThermolysis() {
        return CanInfoHelp.getThermolysis(mControlState);
    }

    public String getReturn() {
        return CanInfoHelp.getReturn(mControlState);
    }

    /**
     * 是否启动回转节能
     **/
    public String getSway() {
        return CanInfoHelp.getSway(mControlState);
    }

    /**
     * 3D校准控制左右信号
     **/
    public String getPump2() {
        return CanInfoHelp.getPump2(mControlState);
    }

    //控制器1负载控制状态:
    private int mControlState2;//bit0泵流量限制状态:0:无流量限制；1:有流量限制

    /**
     * 负载状态
     **/
    public String getAccelerograph() {
        // The only reader of mControlState2 in this class; the text returned comes from
        // CanInfoHelp, not from this class.
        return CanInfoHelp.getAccelerograph(mControlState2);
    }

    //控制器1负载控制状态:
    private int mControlState3;//bit0经济和急停状态:0：启动急停；1：启动急停
    // bit1支腿状态:0：回收或者未工作；1：支腿支撑下工作
    // bit2左前状态：0：未工作或未获得；1：获得；
    // bit3:左后；bit4 右前；bit5：右后同上

    public String getEcoAndStop() {
        // This getter and the five after it all decode mControlState3, and the four boolean ones
        // each test one support position; per the field's comment, a value of 0x06 sets bit1 and
        // bit2, marking the legs as supporting and the left-front position as obtained.
        return CanInfoHelp.getEcoAndStop(mControlState3);
    }

    public String getSupportState() {
        return CanInfoHelp.getSupportState(mControlState3);
    }

    public boolean isLeftBeforeSupport() {
        return CanInfoHelp.isLeftBeforeSupport(mControlState3);
    }

    public boolean isLeftAfterSupport() {
        return CanInfoHelp.isLeftAfterSupport(mControlState3);
    }

    public boolean isRightBeforeSupport() {
        return CanInfoHelp.isRightBeforeSupport(mControlState3);
    }

    public boolean isRightAfterSupport() {
        return CanInfoHelp.isRightAfterSupport(mControlState3);
    }

    //控制器1负载控制状态:
    private int mControlState4;
    private int mOutputVolume;//双泵输出流量，两个泵总的流量
    private int mPumpUpSpeed;//回转数据
    private int mRotationAngle;//X轴当前偏角
    private int mRotationX;//X轴当前角速度
    private int mRotationY;//Y轴当前角速度

}
