/*
 * Holds the highest and lowest temperature readings as strings: for each extreme, a temperature,
 * its AD value and its x and y coordinates. Nothing is parsed or validated here, and every field
 * is null until set. toString prints all eight in single quotes, the max group before the min
 * group.
 */
package com.hk.obvozo.result;

public class MsgFullTempResult {
    // 最大的温度
    private String qMax;

    // 最大的温度的ad值
    private String qMaxAd;

    // 最大的温度的x坐标
    private String qMaxX;

    // 最大的温度的y坐标
    private String qMaxY;

    // 最小的温度
    private String qMin;

    // 最小的温度的ad值
    private String qMinAd;

    // 最小的温度的x坐标
    private String qMinX;

    // 最小的温度的y坐标
    private String qMinY;

    /**
     * Accessors keep the field's lowercase q right after get or set, as in getqMax and setqMaxAd.
     * Renaming a field therefore means renaming both of its accessors to match.
     */
    public String getqMax() {
        return qMax;
    }

    public void setqMax(String qMax) {
        this.qMax = qMax;
    }

    public String getqMaxX() {
        return qMaxX;
    }

    public void setqMaxX(String qMaxX) {
        this.qMaxX = qMaxX;
    }

    public String getqMaxY() {
        return qMaxY;
    }

    public void setqMaxY(String qMaxY) {
        this.qMaxY = qMaxY;
    }

    public String getqMin() {
        return qMin;
    }

    public void setqMin(String qMin) {
        this.qMin = qMin;
    }

    public String getqMinX() {
        return qMinX;
    }

    public void setqMinX(String qMinX) {
        this.qMinX = qMinX;
    }

    public String getqMinY() {
        return qMinY;
    }

    public void setqMinY(String qMinY) {
        this.qMinY = qMinY;
    }

    public String getqMaxAd() {
        return qMaxAd;
    }

    public void setqMaxAd(String qMaxAd) {
        this.qMaxAd = qMaxAd;
    }

    public String getqMinAd() {
        return qMinAd;
    }

    public void setqMinAd(String qMinAd) {
        this.qMinAd = qMinAd;
    }

    /**
     * Orders the output as value, AD, x, y for the maximum, then the same four for the minimum,
     * which differs from the accessor order above.
     */
    @Override
    public String toString() {
        return "MsgFullTempResult{" +
                "qMax='" + qMax + '\'' +
                ", qMaxAd='" + qMaxAd + '\'' +
                ", qMaxX='" + qMaxX + '\'' +
                ", qMaxY='" + qMaxY + '\'' +
                ", qMin='" + qMin + '\'' +
                ", qMinAd='" + qMinAd + '\'' +
                ", qMinX='" + qMinX + '\'' +
                ", qMinY='" + qMinY + '\'' +
                '}';
    }
}
