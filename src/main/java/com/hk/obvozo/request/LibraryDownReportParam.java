/*
 * Holds the file name and the report's base64 text. This is the same shape FileUtil.getImgBytes
 * decodes, where everything up to the first comma is dropped, so an optional data URL prefix ends
 * at that comma.
 */
package com.hk.obvozo.request;

/**
 * Carries a report, as base64 (with or without a data URL prefix), and the name it is saved under.
 */
public class LibraryDownReportParam {

    private String name;
    private String reportBase64;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getReportBase64() {
        return reportBase64;
    }

    public void setReportBase64(String reportBase64) {
        this.reportBase64 = reportBase64;
    }
}
