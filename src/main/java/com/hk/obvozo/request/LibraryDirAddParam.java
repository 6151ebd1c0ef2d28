/*
 * Holds one folder name string, unchecked here, so keeping it in the "sn/date" shape is up to the
 * caller.
 */
package com.hk.obvozo.request;

/**
 * Names the folder to add, as "sn/date".
 */
public class LibraryDirAddParam {

    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
