/*
 * Plain holder for a minimum's x, y, AD value and temperature, all kept as strings and parsed or
 * checked nowhere here; each field stays null until its setter is called, and
 * TemperatureParaResult carries one instance.
 */
package com.hk.obvozo.analysis.request;

/**
 * Position, AD value and temperature of a minimum.
 */
public class Min {

    private String minX;
    private String minY;
    private String minAd;
    private String minTemp;

    public String getMinX() {
        return minX;
    }

    public void setMinX(String minX) {
        this.minX = minX;
    }

    public String getMinY() {
        return minY;
    }

    public void setMinY(String minY) {
        this.minY = minY;
    }

    public String getMinAd() {
        return minAd;
    }

    public void setMinAd(String minAd) {
        this.minAd = minAd;
    }

    public String getMinTemp() {
        return minTemp;
    }

    public void setMinTemp(String minTemp) {
        this.minTemp = minTemp;
    }
}
