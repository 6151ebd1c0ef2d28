/*
 * Holds one name string: a bare "sn" names a whole device folder, and "sn/date" names one date
 * folder below it.
 */
package com.hk.obvozo.request;

/**
 * Names the folder to delete, as "sn" or "sn/date".
 */
public class LibraryDirDelParam {

    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
