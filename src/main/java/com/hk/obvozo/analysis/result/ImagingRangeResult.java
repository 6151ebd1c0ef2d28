/*
 * Result bean combining the four colour-mark strings also found on ColorMark with a base64ImgUrl
 * string. All five start as null and are only stored and returned; this class copies nothing from
 * ColorMark, so filling one from the other means calling each setter in turn.
 */
package com.hk.obvozo.analysis.result;

public class ImagingRangeResult {

    private String colorMarkTopAd = null;

    private String colorMarkBottomAd = null;

    private String colorMarkTop = null;

    private String colorMarkBottom = null;

    /**
     * Stored as one String whatever its length; nothing here checks that it holds Base64 text.
     */
    private String base64ImgUrl = null;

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

    public String getBase64ImgUrl() {
        return base64ImgUrl;
    }

    public void setBase64ImgUrl(String base64ImgUrl) {
        this.base64ImgUrl = base64ImgUrl;
    }

    @Override
    public String toString() {
        // Quotes each value, so unset fields print 'null', and the full image string is printed as
        // well.
        return "ImagingRangeResult{" +
                "colorMarkTopAd='" + colorMarkTopAd + '\'' +
                ", colorMarkBottomAd='" + colorMarkBottomAd + '\'' +
                ", colorMarkTop='" + colorMarkTop + '\'' +
                ", colorMarkBottom='" + colorMarkBottom + '\'' +
                ", base64ImgUrl='" + base64ImgUrl + '\'' +
                '}';
    }
}
