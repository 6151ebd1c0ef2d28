/*
 * Describes a single-image import: a local server directory, a device directory and one image
 * name. All three are null until set and kept exactly as passed in.
 */
package com.hk.obvozo.request;

public class WifiImgOneImportParam {
    // 本地服务器路径
    private String localDirName;

    // 设备上的路径
    private String dirName;

    // 图片名称
    private String imgName;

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

    public String getImgName() {
        return imgName;
    }

    public void setImgName(String imgName) {
        this.imgName = imgName;
    }

    /**
     * Prints the three fields in declaration order, each wrapped in single quotes, so unset values
     * appear as 'null'.
     */
    @Override
    public String toString() {
        return "WifiImgOneImportParam{" +
                "localDirName='" + localDirName + '\'' +
                ", dirName='" + dirName + '\'' +
                ", imgName='" + imgName + '\'' +
                '}';
    }
}
