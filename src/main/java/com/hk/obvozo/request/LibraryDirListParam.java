/*
 * Holds the name of the folder whose children are listed; the string is stored as given, with no
 * check.
 */
package com.hk.obvozo.request;

/**
 * Names the gallery folder whose sub folders are listed.
 */
public class LibraryDirListParam {

    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
