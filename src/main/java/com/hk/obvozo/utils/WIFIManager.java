/*
 * Wraps the system WifiManager, taken from the application context, to switch Wi-Fi off; closeWifi
 * calls setWifiEnabled(false) only while Wi-Fi is reported on.
 */
package com.hk.obvozo.utils;

import android.content.Context;
import android.net.wifi.WifiManager;

/**
 * Wi-Fi 开关
 */
public class WIFIManager {

    private final WifiManager wifiManager;

    public WIFIManager(Context context) {
        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * 关闭 Wi-Fi
     */
    public void closeWifi() {
        if (wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(false);
        }
    }
}
