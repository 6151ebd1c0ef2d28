/*
 * Carries the old and new folder names as two plain strings; nothing here checks that they differ
 * or that newName is not already taken.
 */
package com.hk.obvozo.request;

/**
 * Renames a gallery folder from oldName to newName.
 */
public class LibraryDirUpdateParam {

    private String oldName;
    private String newName;

    public String getOldName() {
        return oldName;
    }

    public void setOldName(String oldName) {
        this.oldName = oldName;
    }

    public String getNewName() {
        return newName;
    }

    public void setNewName(String newName) {
        this.newName = newName;
    }
}
