package com.renvaza.hptmtp.controller;

import com.renvaza.hptmtp.bean.CanInfo;
import com.renvaza.hptmtp.utils.CanInfoHelp;

/**
 * 存储车的所有信息
 * */
public class CanInfoManager {

    /**
     * Lazily created in the synchronized getInstance, so threads calling it at the same moment
     * share one instance.
     */
    private static CanInfoManager mInstance;

    public static synchronized CanInfoManager getInstance() {
        if (mInstance == null) {
            mInstance = new CanInfoManager();
        }
        return mInstance;
    }

    private byte[] mLock = new byte[4];//同步所用。

    private CanInfo mCanInfo = new CanInfo();


    public CanInfo getCanInfo() {
        // The lock only guards fetching the reference; callers then read the shared CanInfo
        // outside the lock while setCanInfoContent may be writing it.
        synchronized (mLock) {
            return mCanInfo;
        }
    }

    public void clearCanInfo() {
        // Runs under mLock, so a clear never interleaves with a concurrent setCanInfoContent.
        synchronized (mLock) {
            mCanInfo.setAllNull();
        }
    }

    public void setCanInfoContent(int canId, byte[] data) {
        synchronized (mLock) {
            // Decoding runs under mLock so that two frames never update the shared CanInfo at
            // once.
            CanInfoHelp.setInfo(mCanInfo, canId, data);
        }
    }

}
