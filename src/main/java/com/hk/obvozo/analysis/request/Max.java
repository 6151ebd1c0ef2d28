/*
 * Plain holder for a maximum's x, y, AD value and temperature, all kept as strings and parsed or
 * checked nowhere here; each field stays null until its setter is called, and
 * TemperatureParaResult carries one instance.
 */
package com.hk.obvozo.analysis.request;

/**
 * Position, AD value and temperature of a maximum.
 */
public class Max {

    private String maxX;
    private String maxY;
    private String maxAd;
    private String maxTemp;

    public String getMaxX() {
        return maxX;
    }

    public void setMaxX(String maxX) {
        this.maxX = maxX;
    }

    public String getMaxY() {
        return maxY;
    }

    public void setMaxY(String maxY) {
        this.maxY = maxY;
    }

    public String getMaxAd() {
        return maxAd;
    }

    public void setMaxAd(String maxAd) {
        this.maxAd = maxAd;
    }

    public String getMaxTemp() {
        return maxTemp;
    }

    public void setMaxTemp(String maxTemp) {
        this.maxTemp = maxTemp;
    }
}
