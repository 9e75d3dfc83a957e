package com.renvaza.hptmtp;

import android.app.Application;

/**
 * Holds the socket-connected flag that SocketServerService sets and the dashboard reads, and gives
 * WebConfig the context for its settings.
 */
public class MyApp extends Application {
    private static MyApp mInstance;

    private volatile boolean mSocketConnected;

    public static MyApp getInstance() {
        return mInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
    }

    public boolean isSocketConnected() {
        return mSocketConnected;
    }

    public void setSocketConnected(boolean socketConnected) {
        mSocketConnected = socketConnected;
    }
}
