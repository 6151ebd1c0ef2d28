/*
 * Holds the name of the folder whose images are listed; the string is stored as given, with no
 * check.
 */
package com.hk.obvozo.request;

/**
 * Names the folder whose images are listed.
 */
public class LibraryImgListParam {

    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
