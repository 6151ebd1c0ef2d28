/*
 * Reaches USB sticks in two ways: through the platform's mounted volumes (getUSBStoragePath) and
 * through raw mass-storage access with libaums (getDeviceList, readDevice and the copy helpers).
 * The raw way needs USB permission first: registerReceiver reacts to an attached device by calling
 * requestPermission, whose answer arrives as an ACTION_USB_PERMISSION broadcast to the same
 * receiver. readDevice must run, which initialises the device, before its UsbFiles are read by
 * saveUSbFileToLocal or toByteArray.
 */
package com.hk.obvozo.utils;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.util.Log;

import com.github.mjdev.libaums.UsbMassStorageDevice;
import com.github.mjdev.libaums.fs.UsbFile;
import com.github.mjdev.libaums.fs.UsbFileInputStream;
import com.hk.obvozo.MyApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * U盘工具类
 */
public class UsbHelper {

    /**
     * Private action name for the permission reply; requestPermission limits the broadcast to this
     * package with setPackage.
     */
    public static final String ACTION_USB_PERMISSION = "com.hk.obvozo.USB_PERMISSION";

    /**
     * 下载进度, in percent
     */
    public interface DownloadProgressListener {
        void downloadProgress(int progress);
    }

    /**
     * 监听U盘插拔和授权结果; a stick that is plugged in is asked for permission.
     */
    public static void registerReceiver(Context context) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        filter.addAction(ACTION_USB_PERMISSION);
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.i("UsbHelper", intent.getAction());
                // Only an attached device triggers a request; detach events and permission results
                // are just logged.
                if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(intent.getAction())) {
                    requestPermission(context);
                }
            }
        };
        // From API 33 the three-argument form takes an export flag; recent target levels require
        // that flag for receivers of non-system broadcasts.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }

    /**
     * 申请U盘访问权限
     */
    public static void requestPermission(Context context) {
        UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        Intent intent = new Intent(ACTION_USB_PERMISSION).setPackage(context.getPackageName());
        // FLAG_MUTABLE lets the system add the device and the granted flag to the reply intent;
        // this one PendingIntent is shared by all devices.
        PendingIntent permissionIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_MUTABLE);
        for (UsbMassStorageDevice device : getDeviceList(context)) {
            // Devices that already have permission are skipped, so repeated calls don't show the
            // dialog again.
            if (!usbManager.hasPermission(device.getUsbDevice())) {
                usbManager.requestPermission(device.getUsbDevice(), permissionIntent);
            }
        }
    }

    /**
     * 系统挂载的U盘目录, or null when no removable volume is mounted
     */
    public static String getUSBStoragePath() {
        // Uses MyApplication's static instance, so this must not run before the application's
        // onCreate.
        StorageManager storageManager = (StorageManager) MyApplication.getInstance().getSystemService(Context.STORAGE_SERVICE);
        for (StorageVolume volume : storageManager.getStorageVolumes()) {
            // Returns the first removable volume that has a directory; getDirectory, available
            // from API 30, is null for a volume that is not mounted.
            if (volume.isRemovable() && volume.getDirectory() != null) {
                return volume.getDirectory().getPath();
            }
        }
        return null;
    }

    public static UsbMassStorageDevice[] getDeviceList(Context context) {
        return UsbMassStorageDevice.getMassStorageDevices(context);
    }

    /**
     * 读取U盘第一个分区中某目录下的文件
     */
    public static ArrayList<UsbFile> readDevice(UsbMassStorageDevice device, String path) {
        ArrayList<UsbFile> files = new ArrayList<>();
        try {
            // init opens the device and reads its partitions, and it needs USB permission to have
            // been granted first.
            device.init();
            // Only the first partition is used. search takes a path relative to the root
            // directory, and a missing path gives null, which leaves the list empty.
            UsbFile dir = device.getPartitions().get(0).getFileSystem().getRootDirectory().search(path);
            if (dir != null && dir.isDirectory()) {
                files.addAll(Arrays.asList(dir.listFiles()));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return files;
    }

    /**
     * 复制U盘文件到本地, making the parent folders
     */
    public static void saveUSbFileToLocal(UsbFile usbFile, String localPath, DownloadProgressListener listener) {
        File file = new File(localPath);
        FileUtil.createFolder(file.getParentFile());
        try (InputStream in = new UsbFileInputStream(usbFile); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            long total = 0;
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
                total += len;
                // listener must be non-null, because it is called after every chunk. Progress is
                // bytes so far over the file length: Math.max avoids dividing by zero for an empty
                // file, and the long arithmetic avoids overflow. For example, 4096 of 8192 bytes
                // gives 50.
                listener.downloadProgress((int) (total * 100 / Math.max(1, usbFile.getLength())));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the whole file into memory; a read error gives an empty array, as FileUtil.getImgBytes
     * does.
     */
    public static byte[] toByteArray(UsbFile usbFile) {
        try (InputStream in = new UsbFileInputStream(usbFile)) {
            return FileUtil.toBytes(in);
        } catch (IOException e) {
            e.printStackTrace();
            return new byte[0];
        }
    }
}
