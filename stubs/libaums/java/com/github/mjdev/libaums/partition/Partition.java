/*
 * Stand-in for libaums: a partition of a stick, holding its file system.
 */
package com.github.mjdev.libaums.partition;

import com.github.mjdev.libaums.fs.FileSystem;

import java.io.File;

public class Partition {

    private final FileSystem fileSystem;

    public Partition(File root) {
        fileSystem = new FileSystem(root);
    }

    public FileSystem getFileSystem() {
        return fileSystem;
    }
}
