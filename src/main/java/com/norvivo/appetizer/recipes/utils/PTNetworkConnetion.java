package com.norvivo.appetizer.recipes.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

public class PTNetworkConnetion {

    private static String TAG = "NetworkConnetion";

    /**
     * True if either Wi-Fi or mobile data is both available and connected.
     */
    public static boolean isWifiAnd3GNetworkAvailable(Context context) {
        boolean ret = false;
        ConnectivityManager mConnMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (mConnMgr != null) {
            NetworkInfo mWifi = mConnMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            NetworkInfo mMobile = mConnMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if (mWifi != null && mWifi.isAvailable() && mWifi.isConnected()) {
                ret = true;
            } else if (mMobile != null && mMobile.isAvailable() && mMobile.isConnected()) {
                ret = true;
            }
        }

        return ret;
    }

    public static boolean is3GAvailable(Context context) {
        boolean ret = false;
        ConnectivityManager mConnMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (mConnMgr != null) {
            NetworkInfo mMobile = mConnMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if (mMobile != null && mMobile.isAvailable() && mMobile.isConnected()) {
                ret = true;
            }
        }

        return ret;
    }

    public static boolean isWifiAvailable(Context context) {
        boolean ret = false;
        ConnectivityManager mConnMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (mConnMgr != null) {
            NetworkInfo mWifi = mConnMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (mWifi != null && mWifi.isAvailable() && mWifi.isConnected()) {
                ret = true;
            }
        }

        return ret;
    }

    public static String getWifiIp(Context context) {
        String ipStr = null;
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (wifiManager != null) {
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            if (wifiInfo != null) {
                int ipaddr = wifiInfo.getIpAddress();
                ipStr = intToIp(ipaddr);

                PTLogger.logd("Ieei", "ipaddr = "+ ipaddr +", " +"ipStr = " + ipStr);
            }
        }
        return ipStr;
    }

    /**
     * Reads the int low byte first; 0x0100A8C0 gives 192.168.0.1.
     */
    private static String intToIp(int i) {
        return (i >> 0 & 0xFF) + "." + (i >> 8 & 0xFF) + "." + (i >> 16 & 0xFF) + "." + (i >> 24 & 0xFF);
    }

    public static String getWifiSSID(Context context) {
        String ssid = null;
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (wifiManager != null) {
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            if (wifiInfo != null) {
                // getSSID may return the name in double quotes; it is passed back unchanged.
                ssid = wifiInfo.getSSID();
                PTLogger.logd("Ieei", "ssid = " + ssid );
            }
        }
        return ssid;
    }

}
