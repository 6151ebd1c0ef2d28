/*
 * Stand-in for libaums: a partition's file system, rooted in a folder of this machine.
 */
package com.github.mjdev.libaums.fs;

import java.io.File;

/**
 * libaums declares FileSystem an interface.
 */
public class FileSystem {

    private final UsbFile rootDirectory;

    public FileSystem(File root) {
        rootDirectory = new UsbFile(root);
    }

    public UsbFile getRootDirectory() {
        return rootDirectory;
    }
}
