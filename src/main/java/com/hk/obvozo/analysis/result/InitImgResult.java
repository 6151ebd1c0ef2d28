/*
 * Result bean bundling base64ImgUrl, palette, imageStandardFlg, imgSuffixType and resolution as
 * strings with nested ColorMark, Max, Min and TemperatureParam objects from the request package.
 * Nested objects are held by reference, so changing one through its own setters after it is stored
 * also changes what this result reports.
 */
package com.hk.obvozo.analysis.result;

import com.hk.obvozo.analysis.request.ColorMark;
import com.hk.obvozo.analysis.request.Max;
import com.hk.obvozo.analysis.request.Min;
import com.hk.obvozo.analysis.request.TemperatureParam;

public class InitImgResult {

    private String base64ImgUrl = null;

    /**
     * palette is a String here, while PaletteParam keeps palette as an int, so moving a value
     * between them needs an explicit conversion.
     */
    private String palette = null;

    /**
     * Each nested object stays null until set, and its getter returns the stored instance itself.
     */
    private ColorMark colorMark = null;

    private Max max = null;

    private Min min = null;

    private TemperatureParam temperatureParam = null;

    private String imageStandardFlg = null;

    private String imgSuffixType = null;

    private String resolution = null;

    public String getBase64ImgUrl() {
        return base64ImgUrl;
    }

    public void setBase64ImgUrl(String base64ImgUrl) {
        this.base64ImgUrl = base64ImgUrl;
    }

    public String getPalette() {
        return palette;
    }

    public void setPalette(String palette) {
        this.palette = palette;
    }

    public ColorMark getColorMark() {
        return colorMark;
    }

    public void setColorMark(ColorMark colorMark) {
        this.colorMark = colorMark;
    }

    public Max getMax() {
        return max;
    }

    public void setMax(Max max) {
        this.max = max;
    }

    public Min getMin() {
        return min;
    }

    public void setMin(Min min) {
        this.min = min;
    }

    public TemperatureParam getTemperatureParam() {
        return temperatureParam;
    }

    public void setTemperatureParam(TemperatureParam temperatureParam) {
        this.temperatureParam = temperatureParam;
    }

    public String getImageStandardFlg() {
        return imageStandardFlg;
    }

    public void setImageStandardFlg(String imageStandardFlg) {
        this.imageStandardFlg = imageStandardFlg;
    }

    public String getImgSuffixType() {
        return imgSuffixType;
    }

    public void setImgSuffixType(String imgSuffixType) {
        this.imgSuffixType = imgSuffixType;
    }

    public String getResolution() {
        return resolution;
    }

    public void setResolution(String resolution) {
        this.resolution = resolution;
    }

    @Override
    public String toString() {
        // String fields are quoted, while nested objects are printed unquoted through their own
        // toString, or as null when unset.
        return "InitImgResult{" +
                "base64ImgUrl='" + base64ImgUrl + '\'' +
                ", palette='" + palette + '\'' +
                ", colorMark=" + colorMark +
                ", max=" + max +
                ", min=" + min +
                ", temperatureParam=" + temperatureParam +
                ", imageStandardFlg='" + imageStandardFlg + '\'' +
                ", imgSuffixType='" + imgSuffixType + '\'' +
                ", resolution='" + resolution + '\'' +
                '}';
    }
}
