/*
 * Serves as the page's single entry point for image analysis: it takes a JSON message, picks an
 * ImageUtils operation from its "flag" field, and returns that operation's JSONObject serialised
 * as a JSON string.
 */
package com.hk.obvozo.analysis;

import android.webkit.JavascriptInterface;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.hk.obvozo.analysis.request.AnalysisParam;
import com.hk.obvozo.analysis.request.ColorMark;
import com.hk.obvozo.analysis.request.InitImgParam;
import com.hk.obvozo.analysis.request.PaletteParam;
import com.hk.obvozo.analysis.request.Request;
import com.hk.obvozo.analysis.request.TemperatureParam;
import com.hk.obvozo.analysis.utils.ImageUtils;

public class AnalysisBiz {
    @JavascriptInterface
    public String onMessage(String msg) {
        //根据flag分别调用不同的接口
        JSONObject responseJson;
        JSONObject jsonObject = JSON.parseObject(msg);
        // String.valueOf makes a numeric 1 and a string "1" both match case "1"; a missing flag
        // becomes "null" and falls to the default, returning "{}".
        String type = String.valueOf(jsonObject.get("flag"));
        switch (type) {
            case "1":
                // The message is first bound to Request, and its data is then converted to the
                // parameter type the operation needs.
                responseJson = ImageUtils.InitImg(jsonObject.toJavaObject(Request.class).getData(InitImgParam.class));
                break;
            case "2":
                responseJson = ImageUtils.setPalette(jsonObject.toJavaObject(Request.class).getData(PaletteParam.class));
                break;
            case "3":
                responseJson = ImageUtils.setImagingRange(jsonObject.toJavaObject(Request.class).getData(ColorMark.class));
                break;
            case "4":
                responseJson = ImageUtils.setAutoImagingRange();
                break;
            case "5":
                responseJson = ImageUtils.getAnalysisTemp(jsonObject.toJavaObject(Request.class).getData(AnalysisParam.class));
                break;
            case "6":
                responseJson = ImageUtils.setTemperaturePara(jsonObject.toJavaObject(Request.class).getData(TemperatureParam.class));
                break;
            case "7":
                responseJson = ImageUtils.getAna();
                break;
            case "8":
                // Flag 8 passes the data field as raw text; an absent field arrives as the string
                // "null".
                responseJson = ImageUtils.saveIrImg(String.valueOf(jsonObject.get("data")));
                break;
            default:
                responseJson = new JSONObject();
                break;
        }
        return JSON.toJSONString(responseJson);
    }
}
