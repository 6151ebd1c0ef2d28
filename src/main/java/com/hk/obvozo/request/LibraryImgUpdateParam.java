/*
 * Carries a directory plus an old and a new image name for an update request. The fields start
 * null and are stored as given. No toString is defined, so printing an instance gives Object's
 * default form.
 */
package com.hk.obvozo.request;

public class LibraryImgUpdateParam {
    private String dirName;
    private String oldImgName;
    private String newImgName;

    public String getDirName() {
        return dirName;
    }

    public void setDirName(String dirName) {
        this.dirName = dirName;
    }

    public String getOldImgName() {
        return oldImgName;
    }

    public void setOldImgName(String oldImgName) {
        this.oldImgName = oldImgName;
    }

    public String getNewImgName() {
        return newImgName;
    }

    public void setNewImgName(String newImgName) {
        this.newImgName = newImgName;
    }
}
