/*
 * Holds only the name string of one batch folder.
 */
package com.hk.obvozo.result;

/**
 * One batch folder on the camera.
 */
public class WifiUDPDirListResult {

    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
