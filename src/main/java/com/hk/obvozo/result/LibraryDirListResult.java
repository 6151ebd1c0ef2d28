/*
 * One row of a folder listing, with every field a string. num holds a file count and updateTime a
 * time as text, so a caller that sorts or compares them must convert them first. Values of the
 * kind FileUtil.getFileCount and FileUtil.formatTime give (an int, and text in the "yyyy-MM-dd
 * HH:mm:ss" pattern) fit these fields once they are turned into strings.
 */
package com.hk.obvozo.result;

/**
 * One gallery folder: its name, last change, number of files, newest image and serial.
 */
public class LibraryDirListResult {

    private String name;
    private String updateTime;
    private String num;
    private String surfaceImgUrl;
    private String sn;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public String getNum() {
        return num;
    }

    public void setNum(String num) {
        this.num = num;
    }

    public String getSurfaceImgUrl() {
        return surfaceImgUrl;
    }

    public void setSurfaceImgUrl(String surfaceImgUrl) {
        this.surfaceImgUrl = surfaceImgUrl;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }
}
