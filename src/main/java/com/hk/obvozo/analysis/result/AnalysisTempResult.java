/*
 * String-only holder for one analysis result: the coordinates and temperature of the maximum and
 * the minimum, the average temperature, and three identifying strings (alias, drawAnaAlias,
 * analysisStr) that are stored as given. Every field stays null until its setter runs. Nothing
 * here parses or checks the values, so the caller decides the number format.
 */
package com.hk.obvozo.analysis.result;

/**
 * Temperatures measured by one point, line or rectangle analysis.
 */
public class AnalysisTempResult {

    private String alias;
    private String drawAnaAlias;
    private String analysisStr;
    private String maxX;
    private String maxY;
    /**
     * The maximum's and minimum's positions and temperatures sit side by side here instead of in
     * Max and Min objects, and there is no AD value field.
     */
    private String maxTemp;
    private String minX;
    private String minY;
    private String minTemp;
    private String avgTemp;

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String getDrawAnaAlias() {
        return drawAnaAlias;
    }

    public void setDrawAnaAlias(String drawAnaAlias) {
        this.drawAnaAlias = drawAnaAlias;
    }

    public String getAnalysisStr() {
        return analysisStr;
    }

    public void setAnalysisStr(String analysisStr) {
        this.analysisStr = analysisStr;
    }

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

    public String getMaxTemp() {
        return maxTemp;
    }

    public void setMaxTemp(String maxTemp) {
        this.maxTemp = maxTemp;
    }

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

    public String getMinTemp() {
        return minTemp;
    }

    public void setMinTemp(String minTemp) {
        this.minTemp = minTemp;
    }

    public String getAvgTemp() {
        return avgTemp;
    }

    public void setAvgTemp(String avgTemp) {
        this.avgTemp = avgTemp;
    }
}
