/*
 * Identifies one image by its folder plus its file name; both strings are needed together, since
 * the same file name can exist in different folders.
 */
package com.hk.obvozo.request;

/**
 * Names one gallery image by its folder and file name.
 */
public class LibraryGetReportDataParam {

    private String dirName;
    private String name;

    public String getDirName() {
        return dirName;
    }

    public void setDirName(String dirName) {
        this.dirName = dirName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
