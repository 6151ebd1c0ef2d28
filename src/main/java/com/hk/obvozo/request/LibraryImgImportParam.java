/*
 * Holds a local server directory, a directory on the device and a new name for an import request.
 * All three start null and are stored as given, with no checks on format or emptiness.
 */
package com.hk.obvozo.request;

public class LibraryImgImportParam {
    // 本地服务器路径
    private String localDirName;

    // 设备上的路径
    private String dirName;

    // 新名称
    private String name;

    public String getDirName() {
        return dirName;
    }

    public void setDirName(String dirName) {
        this.dirName = dirName;
    }

    public String getLocalDirName() {
        return localDirName;
    }

    public void setLocalDirName(String localDirName) {
        this.localDirName = localDirName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Prints the local path first, then the device path and the name, each in single quotes.
     */
    @Override
    public String toString() {
        return "LibraryImgImportParam{" +
                "localDirName='" + localDirName + '\'' +
                ", dirName='" + dirName + '\'' +
                ", name='" + name + '\'' +
                '}';
    }
}
