/*
 * Two network helpers: hasNetwork reports whether the active connection is the Wi-Fi hotspot named
 * NETWORK_NAME, and getNetIP asks a remote HTTP service for the device's public IP address and
 * reads it from the JSON reply. getNetIP blocks on the network and returns an empty string
 * whenever the request or the parsing fails.
 */
package com.renvaza.hptmtp.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class NetUtils {
    public final static String NETWORK_NAME = "CANWIFI-200T";

    /**
     * 判断当前网络是否是这个wifi热点
     * @param context
     * @return
     */
    public static boolean hasNetwork(Context context) {
        boolean isHotspotConnected = false;
        ConnectivityManager con = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when no network is active, hence the null check below.
        NetworkInfo networkInfo = con.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isAvailable()) {
            String s = networkInfo.getExtraInfo();
            // Wi-Fi reports the name in quotes, which are dropped before comparing with NETWORK_NAME.
            if (s != null && s.replace("\"", "").equals(NETWORK_NAME)) {
                isHotspotConnected = true;
            }
        }

        return isHotspotConnected;
    }

    /**
     * 需要在子线程中运行
     * @return
     */
    public static String getNetIP() {
        String ip = "";
        try {
            String address = "http://ip.taobao.com/service/getIpInfo2.php?ip=myip";
            URL url = new URL(address);
            // The connection is opened and read on the calling thread; Android throws
            // NetworkOnMainThreadException if this runs on the main thread.
            HttpURLConnection con = (HttpURLConnection)url.openConnection();
            con.setUseCaches(false);
            if (con.getResponseCode() == 200) {
                InputStream in = con.getInputStream();

                //将流转化为字符串
                BufferedReader reader = new BufferedReader(new InputStreamReader(in));

                String tmpString;
                StringBuilder retJSON = new StringBuilder();
                // readLine strips line endings, so a newline is added back; JSON parsing ignores
                // it.
                while ((tmpString = reader.readLine()) != null) {
                    retJSON.append(tmpString + "\n");
                }
                reader.close();

                JSONObject jsonObject = new JSONObject(retJSON.toString());
                // Expects a reply shaped like {"code":"0","data":{"ip":...}}; a missing key makes
                // getString throw JSONException, which the catch below logs, leaving ip empty.
                if (jsonObject.getString("code").equals("0")) {
                    JSONObject dataJsonObject = jsonObject.getJSONObject("data");
                    ip = dataJsonObject.getString("ip");
                    Log.e("提示", "您的IP地址是：" + ip);
                } else {
                    Log.e("提示", "IP接口异常，无法获取IP地址！");
                }
            } else {
                Log.e("提示", "网络连接异常，无法获取IP地址！");
            }
            con.disconnect();
        } catch (Exception e) {
            Log.e("提示", "获取IP地址时出现异常，异常信息是：" + e.toString());
        }
        return ip;
    }
}
