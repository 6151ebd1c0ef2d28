/*
 * The two strings together locate the one file to delete; neither is checked here, and either
 * stays null until it is set.
 */
package com.hk.obvozo.request;

/**
 * Names one image to delete inside dirName ("sn/date").
 */
public class LibraryImgDelParam {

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
