/*
 * Exposes cloud-gallery operations to the WebView page's JavaScript. Bound device serial numbers
 * are kept as a JSON array string under the "snList" key in shared preferences. Scanning opens a
 * QR-code scanner from the main activity. Server calls are POSTs to paths under
 * StorageData.apiUrl. listImg blocks and returns the server's reply, while deletion and download
 * run on new threads and then call the page's msg_result on the UI thread. Downloads are stored as
 * fileHomeUrl/sn/folder/file, and each path part must first pass isPathSegment.
 */
package com.hk.obvozo.biz;

import android.webkit.JavascriptInterface;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.hk.obvozo.cache.StorageData;
import com.hk.obvozo.enums.SystemEnum;
import com.hk.obvozo.request.CloudLibraryDownloadImgParam;
import com.hk.obvozo.utils.FileUtil;
import com.hk.obvozo.utils.OkHttpClientUtil;
import com.huawei.hms.hmsscankit.ScanUtil;
import com.huawei.hms.ml.scan.HmsScan;
import com.huawei.hms.ml.scan.HmsScanAnalyzerOptions;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * 云图库
 */
public class CloudLibraryBiz {

    /**
     * 设备列表
     */
    @JavascriptInterface
    public String bindingList(){
        // Returns the stored JSON text unchanged, or "[]" when nothing has been saved yet.
        return StorageData.sharedPreferences.getString("snList", "[]");
    }

    /**
     * 扫码
     */
    @JavascriptInterface
    public void startScan(){
        // Only QR codes are accepted. The scan result comes back to the main activity tagged with
        // REQUEST_CODE_SCAN_ONE, not to this method.
        ScanUtil.startScan(StorageData.mainActivity, StorageData.REQUEST_CODE_SCAN_ONE, new HmsScanAnalyzerOptions.Creator().setHmsScanTypes(HmsScan.QRCODE_SCAN_TYPE).create());
    }

    /**
     * 移除
     */
    @JavascriptInterface
    public void bindingRemove(String sn){
        List snList = JSONArray.parseArray(StorageData.sharedPreferences.getString("snList", "[]"), String.class);
        // remove(Object) drops only the first equal entry. If sn is absent, the list is unchanged
        // but is still written back. commit saves synchronously on the calling thread.
        snList.remove(sn);
        StorageData.sharedPreferences.edit().putString("snList", JSONObject.toJSON(snList).toString()).commit();
    }

    /**
     * 列表
     */
    @JavascriptInterface
    public String listImg(String param){
        String result = null;
        try {
            // Blocks the calling thread until the POST returns. On IOException the stack trace is
            // printed and null is returned to the page.
            result = OkHttpClientUtil.getInstance().postJson(StorageData.apiUrl + "CloudGallery", param);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 删除
     */
    @JavascriptInterface
    public void deleteRealList(String param){
        // The POST runs on a new thread. msg_result is called even when the POST throws, so it
        // tells the page the request finished, not that it succeeded.
        new Thread(){
            @Override
            public void run() {
                try {
                    OkHttpClientUtil.getInstance().postJson(StorageData.apiUrl + "deleteRealList", param);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // loadUrl is moved to the UI thread because WebView methods must be called from
                // it.
                StorageData.mainActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        StorageData.webView.loadUrl("javascript:msg_result()");
                    }
                });
            }
        }.start();
    }

    /**
     * 下载
     */
    @JavascriptInterface
    public void downloadImg(String param){
        new Thread(){
            @Override
            public void run() {
                CloudLibraryDownloadImgParam cloudLibraryDownloadImgParam = JSONObject.parseObject(param, CloudLibraryDownloadImgParam.class);
                String fileHomeUrl = StorageData.fileHomeUrl;
                for (String s : cloudLibraryDownloadImgParam.getImgList()) {
                    // For an entry ".../EN/img1-small.jpg", fileName becomes "img1.jpg" because
                    // every "-small" is removed. destPath is everything before the last slash, and
                    // languageName is its last segment, "EN".
                    String fileName = s.substring(s.lastIndexOf("/") + 1).replace("-small", "");
                    String destPath = s.substring(0, s.lastIndexOf("/"));
                    String languageName = destPath.substring(destPath.lastIndexOf("/") + 1);
                    // Skips any entry whose sn, folder or file name contains a separator or is "."
                    // or "..", so each part stays one path level. The file name is checked both as
                    // sent and with %23 turned back into #, since the decoded form is the name
                    // that gets saved.
                    if(!isPathSegment(cloudLibraryDownloadImgParam.getSn()) || !isPathSegment(languageName)
                            || !isPathSegment(fileName) || !isPathSegment(fileName.replace("%23", "#"))){
                        continue;
                    }
                    File localFile = new File(fileHomeUrl +File.separator + cloudLibraryDownloadImgParam.getSn() + File.separator + languageName + File.separator + fileName);
                    // Entries whose local file already exists are not fetched again, so running
                    // the download again only fetches what is missing.
                    if(localFile.exists()){
                        continue;
                    }
                    // A literal # in a URL starts a fragment, so it is sent as %23. The saved file
                    // name turns %23 back into # a few lines below.
                    s = s.replaceAll("#", "%23");
                    // The fetched bytes are wrapped in a stream because FileUtil.saveFile takes an
                    // InputStream.
                    InputStream inputStream = new ByteArrayInputStream(FileUtil.getImgBytes(SystemEnum.ONE.getValue(), SystemEnum.TWO.getValue(), s));
                    fileName = fileName.replace("%23", "#");
                    FileUtil.saveFile(inputStream, fileHomeUrl +
                            File.separator + cloudLibraryDownloadImgParam.getSn() +
                            File.separator + languageName +
                            File.separator + fileName
                    );
                }

                // Runs once after the whole list is processed, not once per image.
                StorageData.mainActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        StorageData.webView.loadUrl("javascript:msg_result()");
                    }
                });
            }
        }.start();
    }

    /**
     * 判断是否为单级目录名或文件名
     */
    private static boolean isPathSegment(String name) {
        // Rejects null, names containing the platform separator or a forward slash, and the names
        // "." and "..".
        return name != null && !name.contains(File.separator) && !name.contains("/")
                && !".".equals(name) && !"..".equals(name);
    }
}
