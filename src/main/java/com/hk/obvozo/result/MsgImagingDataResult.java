/*
 * Reports a colour-mark setting as five strings: a type, an upper and a lower temperature, and the
 * AD value of each bound. All start explicitly null and are stored as given. Nothing here checks
 * that the top bound exceeds the bottom one or that an AD value matches its temperature.
 */
package com.hk.obvozo.result;

public class MsgImagingDataResult {
    // 温度模式
    private String colorMarkType = null;

    // 上限温度ad值
    private String colorMarkTopAd = null;

    // 下限温度ad值
    private String colorMarkBottomAd = null;

    // 下限温度
    private String colorMarkBottom = null;

    // 上限温度
    private String colorMarkTop = null;

    public String getColorMarkType() {
        return colorMarkType;
    }

    public void setColorMarkType(String colorMarkType) {
        this.colorMarkType = colorMarkType;
    }

    /**
     * Same field name as in ImagingRangeParam, which carries only the AD pair.
     */
    public String getColorMarkTopAd() {
        return colorMarkTopAd;
    }

    public void setColorMarkTopAd(String colorMarkTopAd) {
        this.colorMarkTopAd = colorMarkTopAd;
    }

    public String getColorMarkBottomAd() {
        return colorMarkBottomAd;
    }

    public void setColorMarkBottomAd(String colorMarkBottomAd) {
        this.colorMarkBottomAd = colorMarkBottomAd;
    }

    public String getColorMarkTop() {
        return colorMarkTop;
    }

    public void setColorMarkTop(String colorMarkTop) {
        this.colorMarkTop = colorMarkTop;
    }

    public String getColorMarkBottom() {
        return colorMarkBottom;
    }

    public void setColorMarkBottom(String colorMarkBottom) {
        this.colorMarkBottom = colorMarkBottom;
    }

    /**
     * Prints the type, then both AD values, then the bottom temperature before the top one, each
     * in single quotes; unset fields appear as 'null'.
     */
    @Override
    public String toString() {
        return "MsgImagingDataResult{" +
                "colorMarkType='" + colorMarkType + '\'' +
                ", colorMarkTopAd='" + colorMarkTopAd + '\'' +
                ", colorMarkBottomAd='" + colorMarkBottomAd + '\'' +
                ", colorMarkBottom='" + colorMarkBottom + '\'' +
                ", colorMarkTop='" + colorMarkTop + '\'' +
                '}';
    }
}
