/*
 * Holds process-wide static settings and shared references: the server host and its ports, an API
 * base URL built from them, the main activity and web view, and a Wi-Fi result object.
 */
package com.hk.obvozo.cache;

import android.content.SharedPreferences;
import android.webkit.WebView;

import com.hk.obvozo.MainActivity;
import com.hk.obvozo.result.WifiUDPBO;

public class StorageData {
    public static SharedPreferences sharedPreferences;
    public static String serverDNS = "www.device-server.example";
    public static int streamingMediaPort = 554;
    public static int onlineMonitoringPort = 9999;
    public static int serverTcpPort = 63106;
    public static int serverTcpPort_wifi = 63103;
    /**
     * Built once when the class loads, from serverDNS and onlineMonitoringPort; later changes to
     * either field do not update it.
     */
    public static String apiUrl = "http://" + StorageData.serverDNS + ":" + StorageData.onlineMonitoringPort + "/hk-provider-main/IrAnalysisTools/";

    public static MainActivity mainActivity;
    public static WebView webView;
    public static String fileHomeUrl;

    public static WifiUDPBO wifiUDPBO = null;

    public static int REQUEST_CODE_SCAN_ONE = 0;

}
