/*
 * Builds a folder laid out like a camera's USB stick and runs LibraryBiz's list, page and import
 * calls against it. It holds batches 20260102 (a.jpg, b.jpg) and 20260101 (c.jpg) under images,
 * plus an empty SN=CAM7 folder. The checks in importsFromTheStick run twice: first with the folder
 * registered as a mounted removable volume, where URLs are file paths, then with it offered only
 * as a USB mass-storage device, where images come back as base64. With neither, every call must
 * return code 0.
 */
package com.hk.obvozo.biz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Environment;
import android.os.UserHandle;
import android.os.storage.StorageManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.hk.obvozo.AppHost;
import com.hk.obvozo.AppTestRunner;
import com.hk.obvozo.MyApplication;
import com.hk.obvozo.cache.StorageData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Importing a camera's USB stick: read through Android's mount of it when it has one, else
 * through the stick reader, and refused when there is no stick.
 */
@RunWith(AppTestRunner.class)
public class UsbImportTest {

    private LibraryBiz library;
    private File stick;

    @Before
    public void start() throws IOException {
        library = new AppHost().bridge("LibraryBiz");
        // The stick is a plain folder in the app's cache, and both mount and plugIn point at it.
        stick = new File(MyApplication.getInstance().getCacheDir(), "stick");
        // Fixed modification times make b.jpg (2000) newer than a.jpg (1000), and c.jpg sits alone
        // in the other batch.
        write("images/20260102/a.jpg", "A", 1000);
        write("images/20260102/b.jpg", "B", 2000);
        write("images/20260101/c.jpg", "C", 3000);
        // This folder is the only source of the sn CAM7 that listUsbDir is expected to report.
        new File(stick, "images/SN=CAM7").mkdirs();
    }

    private void write(String path, String text, long modified) throws IOException {
        File file = new File(stick, path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes());
        file.setLastModified(modified);
    }

    private void mount() {
        StorageManager storage = (StorageManager) MyApplication.getInstance().getSystemService(Context.STORAGE_SERVICE);
        // Registers the stick folder as a removable volume in the MEDIA_MOUNTED state, so
        // StorageManager lists it.
        shadowOf(storage).addStorageVolume(new StorageVolumeBuilder("usb", stick, "USB", UserHandle.SYSTEM, Environment.MEDIA_MOUNTED)
                .setIsRemovable(true).build());
    }

    /**
     * Offers the stick only as an attached USB device with no volume, so reads must go through the
     * stick reader.
     */
    private void plugIn() {
        UsbConfiguration configuration = new UsbConfiguration(1, "msc", 0, 0);
        // Subclass 6 and protocol 80 are the USB mass storage codes for the SCSI command set over
        // bulk-only transport.
        configuration.setInterfaces(new UsbInterface[]{new UsbInterface(0, 0, "msc", UsbConstants.USB_CLASS_MASS_STORAGE, 6, 80)});
        // The device name is the stick folder's path, the only thing in the test tying this device
        // to the files written in start.
        UsbDevice device = new UsbDevice.Builder(stick.getPath(), 1, 2, 0, 0, 0, "maker", "stick", "1",
                new UsbConfiguration[]{configuration}, "1", false, false, false, false, false).build(new IUsbSerialReader.Stub() {
                    @Override
                    public String getSerial(String packageName) {
                        return "1";
                    }
                });
        // The second argument grants the app permission for the device, so no permission request
        // is needed.
        shadowOf((UsbManager) MyApplication.getInstance().getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(device, true);
    }

    /**
     * Shared checks for both access modes; imgFormat and the start of the first URL are the only
     * expected differences.
     */
    private void importsFromTheStick(String imgFormat, String firstUrlStart) {
        JSONArray dirs = JSON.parseObject(library.listUsbDir()).getJSONArray("data");
        // Two batches are expected, 20260102 and 20260101, so the SN=CAM7 folder is not counted as
        // a batch although it supplies the sn.
        assertEquals(2, dirs.size());
        assertEquals("20260102", dirs.getJSONObject(0).getString("name"));
        assertEquals("CAM7", dirs.getJSONObject(0).getString("sn"));

        JSONObject page = JSON.parseObject(library.listUsbImg("{\"page\":1,\"limit\":1,\"query\":{\"name\":\"20260102\"}}")).getJSONObject("data");
        JSONObject first = page.getJSONArray("list").getJSONObject(0);
        // Both name and modification time put b.jpg ahead of a.jpg, so page 1 with limit 1 holds
        // b.jpg and page 2 holds a.jpg.
        assertEquals("b.jpg", first.getString("name"));
        assertEquals(imgFormat, first.getString("imgFormat"));
        assertTrue(first.getString("url"), first.getString("url").startsWith(firstUrlStart));
        // count is the batch total (2), not the page size (1).
        assertEquals(2, page.getIntValue("count"));
        page = JSON.parseObject(library.listUsbImg("{\"page\":2,\"limit\":1,\"query\":{\"name\":\"20260102\"}}")).getJSONObject("data");
        assertEquals("a.jpg", page.getJSONArray("list").getJSONObject(0).getString("name"));
        assertEquals(2, page.getIntValue("count"));

        String home = StorageData.fileHomeUrl;
        // Code 1 means success, and the whole batch lands in CAM7/20260102 under the home folder,
        // which did not exist before the call.
        assertEquals(1, JSON.parseObject(library.dirUsbImport("{\"dirName\":\"20260102\",\"localDirName\":\"CAM7/20260102\"}")).getIntValue("code"));
        assertTrue(new File(home, "CAM7/20260102/a.jpg").exists() && new File(home, "CAM7/20260102/b.jpg").exists());
        // listUsbImport takes an array of single images, each naming its batch, file and local
        // folder.
        assertEquals(1, JSON.parseObject(library.listUsbImport("[{\"dirName\":\"20260101\",\"name\":\"c.jpg\",\"localDirName\":\"CAM7/20260101\"}]")).getIntValue("code"));
        assertTrue(new File(home, "CAM7/20260101/c.jpg").exists());

        // A localDirName that climbs out of the home folder makes both imports return code 0 and
        // leaves nothing at home/../../out.
        assertEquals(0, JSON.parseObject(library.dirUsbImport("{\"dirName\":\"20260102\",\"localDirName\":\"../../out\"}")).getIntValue("code"));
        assertEquals(0, JSON.parseObject(library.listUsbImport("[{\"dirName\":\"20260101\",\"name\":\"c.jpg\",\"localDirName\":\"../../out\"}]")).getIntValue("code"));
        assertFalse(new File(home, "../../out").exists());
    }

    @Test
    public void mountedStickIsReadAsFiles() {
        mount();
        importsFromTheStick("1", "file://" + stick.getPath());
    }

    @Test
    public void unmountedStickIsReadThroughTheStickReader() {
        plugIn();
        importsFromTheStick("2", "data:image/jpg;base64,");
    }

    @Test
    public void withoutAStickEveryCallFails() {
        // With no volume and no device, even listing the batches fails.
        assertEquals(0, JSON.parseObject(library.listUsbDir()).getIntValue("code"));
        assertEquals(0, JSON.parseObject(library.listUsbImg("{\"page\":1,\"limit\":1,\"query\":{\"name\":\"20260102\"}}")).getIntValue("code"));
        assertEquals(0, JSON.parseObject(library.dirUsbImport("{\"dirName\":\"20260102\",\"localDirName\":\"CAM7/20260102\"}")).getIntValue("code"));
        assertEquals(0, JSON.parseObject(library.listUsbImport("[{\"dirName\":\"20260101\",\"name\":\"c.jpg\",\"localDirName\":\"CAM7/20260101\"}]")).getIntValue("code"));
    }
}
