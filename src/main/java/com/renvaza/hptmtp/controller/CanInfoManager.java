package com.renvaza.hptmtp.controller;

import com.renvaza.hptmtp.bean.CanInfo;
import com.renvaza.hptmtp.utils.CanInfoHelp;

/**
 * 存储车的所有信息
 * */
public class CanInfoManager {

    /**
     * Lazily created without synchronization, so two threads calling getInstance at the same
     * moment could each build an instance.
     */
    private static CanInfoManager mInstance;

    public static CanInfoManager getInstance() {
        if (mInstance == null) {
            mInstance = new CanInfoManager();
        }
        return mInstance;
    }

    private byte[] mLock = new byte[4];//同步所用。

    private CanInfo mCanIfo = new CanInfo();


    public CanInfo getCanInfo() {
        // The lock only guards fetching the reference; callers then read the shared CanInfo
        // outside the lock while setCanInfoContent may be writing it.
        synchronized (mLock) {
            return mCanIfo;
        }
    }

    public void clearCanInfo() {
        // Runs without mLock, so a clear can interleave with a concurrent setCanInfoContent.
        mCanIfo.setAllNull();
    }

    public void setCanInfoContent(int canId, byte[] data) {
        synchronized (mLock) {
            // Decoding runs under mLock so that two frames never update the shared CanInfo at
            // once.
            CanInfoHelp.setInfo(mCanIfo, canId, data);
        }
    }

}
