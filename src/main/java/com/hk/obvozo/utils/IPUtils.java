/*
 * Reads two network facts from Android system services: the IPv4 gateway of the current Wi-Fi DHCP
 * lease, and whether any network is connected.
 */
package com.hk.obvozo.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import java.net.SocketException;

/**
 * 网络地址工具类
 */
public class IPUtils {

    /**
     * Wi-Fi 网关地址: on the camera's own network this is the camera, the access point.
     */
    public static String getIp(Context context) throws SocketException {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        DhcpInfo dhcpInfo = wifiManager.getDhcpInfo();
        // A missing DHCP record is turned into a SocketException, so callers handle "no Wi-Fi"
        // through the exception this method already declares.
        if (dhcpInfo == null) {
            throw new SocketException("no Wi-Fi network");
        }
        int gateway = dhcpInfo.gateway;
        return (gateway & 0xFF) + "." + ((gateway >> 8) & 0xFF) + "." + ((gateway >> 16) & 0xFF) + "." + ((gateway >> 24) & 0xFF);
    }

    /**
     * 是否已连接网络
     */
    public static boolean checkNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }
}
