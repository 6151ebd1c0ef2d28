/*
 * Stand-in for libaums, which no registry here serves under this package. A stick is one of the
 * USB mass-storage devices that the platform reports; its one partition's file system is the
 * folder on this machine named by the device's name.
 */
package com.github.mjdev.libaums;

import android.content.Context;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import com.github.mjdev.libaums.partition.Partition;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UsbMassStorageDevice {

    private final UsbDevice usbDevice;

    private List<Partition> partitions = Collections.emptyList();

    private UsbMassStorageDevice(UsbDevice usbDevice) {
        this.usbDevice = usbDevice;
    }

    /**
     * The attached devices with a mass-storage interface.
     */
    public static UsbMassStorageDevice[] getMassStorageDevices(Context context) {
        UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        List<UsbMassStorageDevice> devices = new ArrayList<>();
        for (UsbDevice device : usbManager.getDeviceList().values()) {
            for (int i = 0; i < device.getInterfaceCount(); i++) {
                // Only the interface class is checked; libaums also requires the SCSI subclass,
                // the bulk-only protocol and two bulk endpoints.
                if (device.getInterface(i).getInterfaceClass() == UsbConstants.USB_CLASS_MASS_STORAGE) {
                    devices.add(new UsbMassStorageDevice(device));
                    break;
                }
            }
        }
        return devices.toArray(new UsbMassStorageDevice[0]);
    }

    public UsbDevice getUsbDevice() {
        return usbDevice;
    }

    /**
     * Reads the partition table: the stick's folder must exist.
     */
    public void init() throws IOException {
        // No USB permission check here; libaums init throws IllegalStateException without
        // permission.
        File root = new File(usbDevice.getDeviceName());
        if (!root.isDirectory()) {
            throw new IOException("no medium in " + usbDevice.getDeviceName());
        }
        partitions = Collections.singletonList(new Partition(root));
    }

    public List<Partition> getPartitions() {
        return partitions;
    }

    public void close() {
        partitions = Collections.emptyList();
    }
}
