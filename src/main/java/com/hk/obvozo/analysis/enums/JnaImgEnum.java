/*
 * Three image kinds, each with the string tag that getValue returns; IMG_OTHER stands for files
 * that carry neither infrared signature.
 */
package com.hk.obvozo.analysis.enums;

/**
 * Image standard told by the 16-byte signature at the end of a file.
 */
public enum JnaImgEnum {
    // HKIR 红外图片
    IMG_HKIR("HKIR"),
    // 国网标准红外图片
    IMG_GBIR("GBIR"),
    // 普通图片
    IMG_OTHER("OTHER");

    private final String value;

    JnaImgEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
