package com.renvaza.hptmtp.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.renvaza.hptmtp.MyApp;

/**
 * The CAN box's host and port, as saved by the settings screen.
 */
public class WebConfig {
    private static final String PREFERENCES = "web_config";
    private static final String KEY_IP = "ip";
    private static final String KEY_PORT = "port";
    private static final String DEFAULT_IP = "127.0.0.1";
    private static final int DEFAULT_PORT = 4001;

    private SharedPreferences mPreferences;

    /**
     * The constructor needs MyApp.onCreate to have run first, because getInstance stays null until
     * then.
     */
    public WebConfig() {
        mPreferences = MyApp.getInstance().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public String getIp() {
        return mPreferences.getString(KEY_IP, DEFAULT_IP);
    }

    public int getPort() {
        return mPreferences.getInt(KEY_PORT, DEFAULT_PORT);
    }

    /**
     * apply writes to disk in the background, but getIp and getPort read the new values back at
     * once.
     */
    public void save(String ip, int port) {
        mPreferences.edit().putString(KEY_IP, ip).putInt(KEY_PORT, port).apply();
    }
}
