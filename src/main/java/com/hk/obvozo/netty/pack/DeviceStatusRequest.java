package com.hk.obvozo.netty.pack;

/**
 * One device entry with its online state, held in DeviceStatusListRequest.
 */
public class DeviceStatusRequest {
    private String device;
    private int online;

    public String getDevice() {
        return device;
    }

    public void setDevice(String device) {
        this.device = device;
    }

    public int getOnline() {
        return online;
    }

    public void setOnline(int online) {
        this.online = online;
    }
}
