/*
 * String constants compared with equals. ONE and TWO serve as flags: FileUtil.getImgBytes reads
 * TWO as "base64 format" for one argument and as "http URL" for another.
 */
package com.hk.obvozo.enums;

/**
 * Fixed strings compared by the gallery and the import code.
 */
public enum SystemEnum {
    // JPEG 图片后缀
    IMG_SUFFIX_JPG(".jpg"),
    // PNG 图片后缀
    IMG_SUFFIX_PNG(".png"),
    // MP4 视频后缀
    VIDEO_SUFFIX_MP4(".mp4"),
    // 1: 是 / 本地文件
    ONE("1"),
    // 2: 否 / 网络地址
    TWO("2");

    private final String value;

    SystemEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
