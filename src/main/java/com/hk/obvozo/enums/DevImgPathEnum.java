/*
 * Holds one remote folder path that starts and ends with a slash, so appending a batch name gives,
 * for example, "/images/batch1".
 */
package com.hk.obvozo.enums;

/**
 * Folders on the camera's storage, as its SFTP server shows them; callers append the batch folder name.
 */
public enum DevImgPathEnum {
    // 原图目录
    IMG_ORIGINAL_URL("/images/");

    private final String value;

    DevImgPathEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
