/*
 * Groups a list of LibraryImgBO entries under one date string. The list is held by reference and
 * returned as set, which may be null.
 */
package com.hk.obvozo.result;

import java.util.List;

public class LibraryImgListResult {

    // 日期
    private String date;

    // 图片列表
    private List<LibraryImgBO> imgList;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public List<LibraryImgBO> getImgList() {
        return imgList;
    }

    public void setImgList(List<LibraryImgBO> imgList) {
        this.imgList = imgList;
    }
}
