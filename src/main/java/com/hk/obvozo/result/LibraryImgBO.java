/*
 * One list entry whose fileType and imgFormat are string codes, "1" or "2", matching
 * SystemEnum.ONE and SystemEnum.TWO. imgFormat "2" means url holds base64 data, which is the same
 * test FileUtil.getImgBytes applies to its own imgFormat argument, so url can be passed to it
 * unchanged.
 */
package com.hk.obvozo.result;

/**
 * One image of a list: name, URL, folder, file type (1 image, 2 video) and URL format (1 file URL, 2 base64).
 */
public class LibraryImgBO {

    private String name;
    private String url;
    private String dirName;
    private String fileType;
    private String imgFormat;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getDirName() {
        return dirName;
    }

    public void setDirName(String dirName) {
        this.dirName = dirName;
    }

    public String getFileType() {
        return fileType;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public String getImgFormat() {
        return imgFormat;
    }

    public void setImgFormat(String imgFormat) {
        this.imgFormat = imgFormat;
    }
}
