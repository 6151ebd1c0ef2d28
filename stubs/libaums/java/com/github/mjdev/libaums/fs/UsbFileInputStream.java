/*
 * Stand-in for libaums: reads a stick's file.
 */
package com.github.mjdev.libaums.fs;

import java.io.IOException;
import java.io.InputStream;

public class UsbFileInputStream extends InputStream {

    private final UsbFile file;

    private long position = 0;

    public UsbFileInputStream(UsbFile file) {
        // No directory check here; libaums refuses to open a stream on a directory.
        this.file = file;
    }

    @Override
    public int read() throws IOException {
        byte[] one = new byte[1];
        return read(one, 0, 1) == -1 ? -1 : one[0] & 0xFF;
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        if (position >= file.getLength()) {
            return -1;
        }
        byte[] buffer = new byte[(int) Math.min(len, file.getLength() - position)];
        int read = file.read(position, buffer);
        if (read <= 0) {
            return -1;
        }
        System.arraycopy(buffer, 0, b, off, read);
        position += read;
        return read;
    }
}
