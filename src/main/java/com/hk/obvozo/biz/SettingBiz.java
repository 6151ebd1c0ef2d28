/*
 * Reads and writes the page's file-save setting as the "fileSaveSetting" preference, defaulting to
 * "0" when unset.
 */
package com.hk.obvozo.biz;

import android.webkit.JavascriptInterface;

import com.alibaba.fastjson.JSONObject;
import com.hk.obvozo.cache.StorageData;
import com.hk.obvozo.result.ResultUtil;

public class SettingBiz {

    @JavascriptInterface
    public String getFileSaveSetting() {
        String fileSaveSetting = StorageData.sharedPreferences.getString("fileSaveSetting", "0");
        return JSONObject.toJSON(ResultUtil.success(fileSaveSetting)).toString();
    }

    @JavascriptInterface
    public void setFileSaveSetting(final String fileSaveSetting) {
        // commit() writes synchronously, so a following getFileSaveSetting() sees the new value.
        StorageData.sharedPreferences.edit().putString("fileSaveSetting", JSONObject.toJSON(fileSaveSetting).toString()).commit();
    }
}
