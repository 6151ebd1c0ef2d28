/*
 * Stand-in for libaums: a file or folder on a stick.
 */
package com.github.mjdev.libaums.fs;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * libaums declares UsbFile an interface.
 */
public class UsbFile {

    private final File file;

    UsbFile(File file) {
        this.file = file;
    }

    public String getName() {
        return file.getName();
    }

    public long lastModified() {
        return file.lastModified();
    }

    public long getLength() {
        return file.length();
    }

    public boolean isDirectory() {
        return file.isDirectory();
    }

    /**
     * The file at a path below this folder, or null.
     */
    public UsbFile search(String path) {
        File found = new File(file, path);
        return found.exists() ? new UsbFile(found) : null;
    }

    public UsbFile[] listFiles() throws IOException {
        File[] files = file.listFiles();
        if (files == null) {
            throw new IOException("not a directory: " + file.getName());
        }
        UsbFile[] usbFiles = new UsbFile[files.length];
        for (int i = 0; i < files.length; i++) {
            usbFiles[i] = new UsbFile(files[i]);
        }
        return usbFiles;
    }

    /**
     * Reads from offset into the buffer until it is full or the file ends.
     */
    public int read(long offset, byte[] buffer) throws IOException {
        try (RandomAccessFile raf = new RandomAccessFile(file, "r")) {
            raf.seek(offset);
            return raf.read(buffer);
        } catch (FileNotFoundException e) {
            throw new IOException(e);
        }
    }
}
