/*
 * Carries a local server directory, a device directory and a list of image names for a batch
 * import. The list is stored by reference, so changes the caller makes after setImgList show
 * through getImgList.
 */
package com.hk.obvozo.request;

import java.util.List;

public class WifiImgImportParam {
    // 本地服务器路径
    private String localDirName;

    // 设备上的路径
    private String dirName;

    // 图片列表
    private List<String> imgList;

    public String getDirName() {
        return dirName;
    }

    public void setDirName(String dirName) {
        this.dirName = dirName;
    }

    public String getLocalDirName() {
        return localDirName;
    }

    public void setLocalDirName(String localDirName) {
        this.localDirName = localDirName;
    }

    public List<String> getImgList() {
        return imgList;
    }

    public void setImgList(List<String> imgList) {
        this.imgList = imgList;
    }

    /**
     * The list prints through its own toString, without the quotes placed around the two paths.
     */
    @Override
    public String toString() {
        return "WifiImgImportParam{" +
                "localDirName='" + localDirName + '\'' +
                ", dirName='" + dirName + '\'' +
                ", imgList=" + imgList +
                '}';
    }
}
