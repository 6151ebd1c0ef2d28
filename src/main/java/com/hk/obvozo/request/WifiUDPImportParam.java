/*
 * Carries only a local server directory and a device directory for an import. Both are null until
 * set and stored without checks, and toString quotes each one, local path first.
 */
package com.hk.obvozo.request;

public class WifiUDPImportParam {
    // 本地服务器路径
    private String localDirName;

    // 设备上的路径
    private String dirName;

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

    @Override
    public String toString() {
        return "WifiUDPImportParam{" +
                "localDirName='" + localDirName + '\'' +
                ", dirName='" + dirName + '\'' +
                '}';
    }
}
