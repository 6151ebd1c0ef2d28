package com.hk.obvozo.biz;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.hk.obvozo.AppHost;
import com.hk.obvozo.AppTestRunner;
import com.hk.obvozo.cache.StorageData;
import com.hk.obvozo.stubs.camera.CameraStandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.Callable;

/**
 * The camera's Wi-Fi, finding the camera, its gallery and the import of its originals.
 */
@RunWith(AppTestRunner.class)
public class WifiCameraTest {

    /**
     * Set by each test that starts a camera; a test that stops the camera itself sets it to null
     * so stopCamera skips it.
     */
    private CameraStandIn camera;

    /** The phone joins a connected Wi-Fi network whose gateway (the camera's access point) is a.b.c.d. */
    static void joinWifi(int a, int b, int c, int d) {
        Context context = RuntimeEnvironment.getApplication();
        DhcpInfo dhcp = new DhcpInfo();
        // DhcpInfo keeps the IPv4 address with its first octet in the lowest byte, so 127,0,0,1
        // packs to 0x0100007F.
        dhcp.gateway = a | b << 8 | c << 16 | d << 24;
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        shadowOf(wifi).setDhcpInfo(dhcp);
        // Reports Wi-Fi as the active, connected network.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** Starts the app and the camera, and finds the camera as the page does. */
    static WifiUDPBiz connect(AppHost host, CameraStandIn camera) throws Exception {
        joinWifi(127, 0, 0, 1);
        camera.start();
        WifiUDPBiz wifi = host.bridge("WifiUDPBiz");
        // Discovery succeeds with code 1 and the camera's serial number as data.
        assertEquals("{\"code\":1,\"data\":\"" + camera.sn + "\"}", wifi.UDPMsg());
        return wifi;
    }

    static void waitFor(Callable<Boolean> done) throws Exception {
        // Polls up to 300 times at 50 ms, about 15 seconds, then asserts once more so a timeout
        // fails the test.
        for (int i = 0; i < 300 && !done.call(); i++) {
            Thread.sleep(50);
        }
        assertTrue(done.call());
    }

    static byte[] read(Path file) throws Exception {
        return Files.readAllBytes(file);
    }

    @After
    public void stopCamera() {
        if (camera != null) {
            camera.stop();
        }
    }

    @Test
    public void checkNetworkAndCloseWifiFollowThePhonesNetwork() {
        AppHost host = new AppHost();
        WifiUDPBiz wifi = host.bridge("WifiUDPBiz");
        assertEquals("false", wifi.checkNetworkAvailable());
        joinWifi(10, 255, 0, 1);
        assertEquals("true", wifi.checkNetworkAvailable());
        assertEquals("true", wifi.closeWifi());
        // closeWifi turns Wi-Fi off through WifiManager.
        assertFalse(((WifiManager) host.activity.getSystemService(Context.WIFI_SERVICE)).isWifiEnabled());
        joinWifi(127, 0, 0, 1);
        assertEquals("false", wifi.checkNetworkAvailable());
    }

    @Test
    public void udpMsgFindsTheCameraAndFailsWithoutOne() throws Exception {
        AppHost host = new AppHost();
        camera = new CameraStandIn("HKC001", true);
        connect(host, camera);
        // Discovery stores the camera's address and the rtmp_url from its answer in
        // StorageData.wifiUDPBO.
        assertEquals("127.0.0.1", StorageData.wifiUDPBO.getIp());
        assertEquals(camera.rtmpUrl, StorageData.wifiUDPBO.getRtmp_url());
        camera.stop();
        camera = null;
        // With the camera stopped, nothing answers and UDPMsg gives code 0.
        assertEquals("{\"code\":0}", ((WifiUDPBiz) host.bridge("WifiUDPBiz")).UDPMsg());
    }

    @Test
    public void galleryListsBatchesAndPagesDownloadedThumbnails() throws Exception {
        AppHost host = new AppHost();
        camera = new CameraStandIn("HKC002", true);
        WifiUDPBiz wifi = connect(host, camera);
        // Batches are listed by name, newest first.
        assertEquals("[{\"name\":\"20240502\"},{\"name\":\"20240501\"}]",
                JSON.parseObject(wifi.listWifiDir("{}")).getString("data"));

        // a download started again ends the one before it
        wifi.downloadThumbnail("{\"localDirName\":\"cam0\",\"dirName\":\"20240502\"}");
        assertEquals("{\"code\":1}", wifi.downloadThumbnail("{\"localDirName\":\"cam1\",\"dirName\":\"20240501\"}"));
        String query = "{\"page\":%d,\"limit\":2,\"query\":{\"name\":\"cam1\"}}";
        File temp = new File(StorageData.fileHomeUrl, "temp/cam1");
        // Batch 20240501 has three thumbnails, so with limit 2 the second page reaches count 1
        // only once the third has arrived. Here count is the number of entries on the requested
        // page, as page 1 showing 2 confirms.
        waitFor(() -> JSON.parseObject(wifi.listWifiImg(String.format(query, 2))).getJSONObject("data").getLongValue("count") == 1);
        // cam0 holds nothing because its download was ended.
        assertEquals(0, JSON.parseObject(wifi.listWifiImg("{\"page\":1,\"limit\":2,\"query\":{\"name\":\"cam0\"}}")).getJSONObject("data").getLongValue("count"));
        JSONObject page = JSON.parseObject(wifi.listWifiImg(String.format(query, 1))).getJSONObject("data");
        assertEquals(2, page.getLongValue("count"));
        JSONObject first = page.getJSONArray("list").getJSONObject(0);
        // Thumbnails are listed by name, newest first, so _0003 leads.
        assertEquals("IMG_20240501_0003.jpg", first.getString("name"));
        assertEquals("file://" + temp + "/IMG_20240501_0003.jpg", first.getString("url"));
        // The downloaded file matches the camera's thumbnail byte for byte.
        assertArrayEquals(read(camera.storage.resolve("thumbnail/20240501/IMG_20240501_0003.jpg")),
                read(new File(temp, "IMG_20240501_0003.jpg").toPath()));
    }

    @Test
    public void importCopiesOriginalsAndSkipsOnesAlreadyThere() throws Exception {
        AppHost host = new AppHost();
        camera = new CameraStandIn("HKC003", true);
        WifiUDPBiz wifi = connect(host, camera);
        File local = new File(StorageData.fileHomeUrl, "site");
        local.mkdirs();
        // A one-byte file already in site under an original's name, used to show the import leaves
        // it alone.
        Files.write(new File(local, "IMG_20240501_0002.jpg").toPath(), new byte[]{1});

        // Copies batch 20240501's originals into site.
        assertEquals("{\"code\":1}", wifi.dirWifiImport("{\"localDirName\":\"site\",\"dirName\":\"20240501\"}"));
        Path originals = camera.storage.resolve("images/20240501");
        assertArrayEquals(read(originals.resolve("IMG_20240501_0001.jpg")), read(local.toPath().resolve("IMG_20240501_0001.jpg")));
        // The file that was already there keeps its single byte.
        assertArrayEquals(new byte[]{1}, read(local.toPath().resolve("IMG_20240501_0002.jpg")));

        // Overwrites the copy the directory import just made with the single byte 3.
        Files.write(new File(local, "IMG_20240501_0003.jpg").toPath(), new byte[]{3});
        wifi.imgWifiImport("{\"localDirName\":\"site\",\"dirName\":\"20240502\",\"imgList\":[\"IMG_20240502_0001.jpg\",\"IMG_20240501_0003.jpg\"]}");
        assertArrayEquals(read(camera.storage.resolve("images/20240502/IMG_20240502_0001.jpg")), read(local.toPath().resolve("IMG_20240502_0001.jpg")));
        // IMG_20240501_0003.jpg is not in batch 20240502 on the camera and already exists locally,
        // so either way it must keep its byte.
        assertArrayEquals(new byte[]{3}, read(local.toPath().resolve("IMG_20240501_0003.jpg")));

        String one = "{\"localDirName\":\"%s\",\"dirName\":\"20240502\",\"imgName\":\"IMG_20240502_0002.jpg\"}";
        String path = local + "/IMG_20240502_0002.jpg";
        // A single import answers code 1 with the local path of the copied file.
        assertEquals("{\"code\":1,\"data\":\"" + path + "\"}", wifi.imgWifiOneImport(String.format(one, "site")));
        assertArrayEquals(read(camera.storage.resolve("images/20240502/IMG_20240502_0002.jpg")), read(new File(path).toPath()));
    }

    @Test
    public void pathsOutsideTheHomeFolderAreSkippedOrRefused() throws Exception {
        AppHost host = new AppHost();
        camera = new CameraStandIn("HKC004", true);
        WifiUDPBiz wifi = connect(host, camera);
        // The parent of the home folder, reached both by .. from the home folder and by temp/../..
        // from the thumbnail folder temp.
        File outside = new File(StorageData.fileHomeUrl).getParentFile();
        // Only the single import's answer is checked; the other calls are judged by what they
        // write.
        assertEquals("{\"code\":0}", wifi.imgWifiOneImport("{\"localDirName\":\"..\",\"dirName\":\"20240502\",\"imgName\":\"IMG_20240502_0002.jpg\"}"));
        wifi.imgWifiImport("{\"localDirName\":\"..\",\"dirName\":\"20240502\",\"imgList\":[\"IMG_20240502_0001.jpg\"]}");
        wifi.dirWifiImport("{\"localDirName\":\"..\",\"dirName\":\"20240501\"}");
        wifi.downloadThumbnail("{\"localDirName\":\"../..\",\"dirName\":\"20240501\"}");
        // Gives any background copy or download time to write before the parent folder is checked.
        Thread.sleep(1000);
        for (String name : outside.list()) {
            assertFalse(name, name.startsWith("IMG_"));
        }
        // Listing temp/../.. finds no entries.
        assertEquals(0, JSON.parseObject(wifi.listWifiImg("{\"query\":{\"name\":\"../..\"}}")).getJSONObject("data").getLongValue("count"));
    }
}
