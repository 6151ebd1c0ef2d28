/*
 * Hosts the app's interface in a WebView that loads a bundled HTML page and exposes seven Java
 * objects to its scripts under fixed names, through which the page reaches library, analysis, live
 * view, device and settings logic. onCreate first registers for USB and requests USB permission.
 * It then stores the preferences, the storage root, the WebView and this activity in static fields
 * of StorageData, where other classes read them. A finished scan arrives in onActivityResult,
 * where its serial number is merged into a JSON list kept in preferences and the page is told the
 * outcome through msg_startScan_result with '1' or '0'.
 */
package com.hk.obvozo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.hk.obvozo.analysis.AnalysisBiz;
import com.hk.obvozo.biz.CloudLibraryBiz;
import com.hk.obvozo.biz.DevOperateBiz;
import com.hk.obvozo.biz.LibraryBiz;
import com.hk.obvozo.biz.LiveBiz;
import com.hk.obvozo.biz.SettingBiz;
import com.hk.obvozo.biz.WifiUDPBiz;
import com.hk.obvozo.cache.StorageData;
import com.hk.obvozo.utils.MyObjectUtil;
import com.hk.obvozo.utils.PermissionManager;
import com.hk.obvozo.utils.UsbHelper;
import com.huawei.hms.ml.scan.HmsScan;

import java.util.List;

public class MainActivity extends AppCompatActivity {
    // 聲明一個WebView
    private WebView webView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 注册USB
        UsbHelper.registerReceiver(MyApplication.getInstance());
        UsbHelper.requestPermission(MyApplication.getInstance());

        setContentView(R.layout.activity_main);

        // 屏幕保持亮屏
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // 获取本地存储的数据
        StorageData.sharedPreferences = getPreferences(Context.MODE_PRIVATE);
        // 获取文件路径
        StorageData.fileHomeUrl = getAppStoragePath(MyApplication.getInstance());

        // 创建WebView
        createWebView();
        // Published only after createWebView has run, so StorageData.webView never holds the
        // field's initial null; other classes drive the page through this static reference.
        StorageData.webView = webView;
        StorageData.mainActivity = MainActivity.this;

        // Camera permission is checked last, with request code 1, after the WebView is already
        // loading.
        PermissionManager.checkCameraPermission(this, MainActivity.this, 1);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends the whole process when the activity is destroyed, which also drops the static
        // references in StorageData instead of leaving them pointing at a dead activity and
        // WebView.
        System.exit(0);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    // 创建WebView
    private void createWebView() {
        // Requires setContentView to have run first, otherwise findViewById finds no view.
        webView = findViewById(R.id.webview);
        // Routes the page's console output to logcat under the tag "webview", the only place
        // script errors show up.
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onConsoleMessage(String message, int lineNumber, String sourceID) {
                Log.i("webview", message + " -- From line "
                        + lineNumber + " of "
                        + sourceID);
            }
        });
        // 启用Js
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        // These let scripts in the asset page, which is itself a file URL, read other file URLs.
        webView.getSettings().setAllowUniversalAccessFromFileURLs(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setAllowFileAccessFromFileURLs(true);
        webView.getSettings().setDefaultTextEncodingName("utf-8");

        // Enables localStorage and sessionStorage for the page.
        webView.getSettings().setDomStorageEnabled(true);

        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl("file:///android_asset/index.html");

        // Each second argument is the global object name the page's scripts call; per the Android
        // WebView API, methods on these objects run on a WebView background thread, not the UI
        // thread.
        webView.addJavascriptInterface(new CloudLibraryBiz(), "CloudLibraryBiz");
        //图库业务
        webView.addJavascriptInterface(new LibraryBiz(), "LibraryBiz");
        //红外分析业务
        webView.addJavascriptInterface(new AnalysisBiz(), "AnalysisBiz");
        //Wifi-UDP协议业务
        webView.addJavascriptInterface(new WifiUDPBiz(), "WifiUDPBiz");
        //实时显示
        webView.addJavascriptInterface(new LiveBiz(), "LiveBiz");
        webView.addJavascriptInterface(new DevOperateBiz(), "DevOperateBiz");
        //系统设置业务
        webView.addJavascriptInterface(new SettingBiz(), "SettingBiz");
    }
    /**
     * Returns the app-specific external files directory when shared storage is mounted, otherwise
     * the internal files directory; with storage unmounted the internal path is used.
     */
    public static String getAppStoragePath(Context context){
        String state = Environment.getExternalStorageState();
        if(state.equals(Environment.MEDIA_MOUNTED)){
            return context.getExternalFilesDir(null).toString();
        }
        return context.getFilesDir().toString();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled scan or a missing intent is ignored, so the page receives no callback in
        // that case.
        if (resultCode == RESULT_OK && data != null) {
            if (requestCode == StorageData.REQUEST_CODE_SCAN_ONE) {
                HmsScan obj = data.getParcelableExtra("SCAN_RESULT");
                if (obj != null) {//解析扫描结果
                    String result = obj.originalValue;
                    //判断是否具备入网标示
                    if (result.startsWith("{") && result.endsWith("}")) {
                        JSONObject jsonObject;
                        try {
                            jsonObject = JSON.parseObject(result);
                        } catch (JSONException e) {
                            // Malformed JSON becomes an empty object, so sn below is empty and the
                            // page gets '0'.
                            jsonObject = new JSONObject();
                        }

                        // hk_device_sn is used when that key is present, else device_sn; for
                        // {"device_sn":"A1"} the serial is "A1".
                        String sn = jsonObject.getString(jsonObject.get("hk_device_sn")!=null?"hk_device_sn":"device_sn");
                        if (MyObjectUtil.isEmpty(sn)) {
                            // loadUrl is posted to the WebView's thread rather than called
                            // directly from this callback.
                            webView.post(new Runnable() {
                                @Override
                                public void run() {
                                    webView.loadUrl("javascript:msg_startScan_result('0')");
                                }
                            });
                            return;
                        }

                        // The list is stored as a JSON array string and defaults to an empty list
                        // when the key is absent.
                        List<String> snList = JSONArray.parseArray(StorageData.sharedPreferences.getString("snList", "[]"), String.class);
                        // A new serial goes to the front and a known one keeps its place: ["B"]
                        // plus "A" gives ["A","B"], while scanning "B" again leaves ["B"].
                        if (!snList.contains(sn)) {
                            //将新增的序列号插入列表前
                            snList.add(0, sn);
                        }

                        // commit writes synchronously; the list is saved and '1' is reported for a
                        // known serial as well as a new one.
                        StorageData.sharedPreferences.edit().putString("snList", JSONObject.toJSON(snList).toString()).commit();
                        webView.post(new Runnable() {
                            @Override
                            public void run() {
                                webView.loadUrl("javascript:msg_startScan_result('1')");
                            }
                        });
                    } else {
                        webView.post(new Runnable() {
                            @Override
                            public void run() {
                                webView.loadUrl("javascript:msg_startScan_result('0')");
                            }
                        });
                    }
                }
            }
        }
    }
}
