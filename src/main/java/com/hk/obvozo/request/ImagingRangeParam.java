/*
 * Carries an upper and a lower colour-mark AD value as strings in a request. Both start null, and
 * toString quotes each one, so an unset value prints as 'null'.
 */
package com.hk.obvozo.request;

public class ImagingRangeParam {
    // 上限温度ad
    private String colorMarkTopAd = null;

    // 下限温度ad
    private String colorMarkBottomAd = null;

    /**
     * Lists the top AD value before the bottom one.
     */
    @Override
    public String toString() {
        return "ImagingRangeParam{" +
                "colorMarkTopAd='" + colorMarkTopAd + '\'' +
                ", colorMarkBottomAd='" + colorMarkBottomAd + '\'' +
                '}';
    }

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
}
