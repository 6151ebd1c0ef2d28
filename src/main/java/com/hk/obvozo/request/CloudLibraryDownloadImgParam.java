/*
 * Pairs a device serial, sn, with the list of image URLs to fetch. The list is held by reference,
 * so later changes by the caller show through, and null means the list was never set.
 */
package com.hk.obvozo.request;

import java.util.List;

/**
 * Carries the cloud image URLs to download for one device.
 */
public class CloudLibraryDownloadImgParam {

    private String sn;
    private List<String> imgList;

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public List<String> getImgList() {
        return imgList;
    }

    public void setImgList(List<String> imgList) {
        this.imgList = imgList;
    }
}
