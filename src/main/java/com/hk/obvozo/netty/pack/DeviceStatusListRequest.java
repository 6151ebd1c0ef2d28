/*
 * Wraps a list of DeviceStatusRequest under the snake-case name device_list. The setter stores the
 * caller's list by reference, so later changes to that list show through.
 */
package com.hk.obvozo.netty.pack;

import java.util.List;

public class DeviceStatusListRequest {

    /**
     * Stays null until setDevice_list is called.
     */
    private List<DeviceStatusRequest> device_list;

    public List<DeviceStatusRequest> getDevice_list() {
        return device_list;
    }

    public void setDevice_list(List<DeviceStatusRequest> device_list) {
        this.device_list = device_list;
    }
}
