/*
 * Connects the app to a CameraStandIn over Wi-Fi through WifiCameraTest.connect and then over
 * DevOperateBiz's TCP link. Photo, recording and live-view results are checked through the exact
 * javascript: status calls the page receives, waited for with AppHost.await because every camera
 * reply arrives asynchronously. The camera is stopped after every test, and the threads LiveBiz
 * starts are joined to prove the live view really ended.
 */
package com.hk.obvozo.biz;

import static com.hk.obvozo.biz.WifiCameraTest.connect;
import static com.hk.obvozo.biz.WifiCameraTest.read;
import static com.hk.obvozo.biz.WifiCameraTest.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.hk.obvozo.AppHost;
import com.hk.obvozo.AppTestRunner;
import com.hk.obvozo.cache.StorageData;
import com.hk.obvozo.stubs.camera.CameraStandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

/**
 * Camera control over HKSTART, and the camera's live view with recording.
 */
@RunWith(AppTestRunner.class)
public class CameraControlTest {

    private CameraStandIn camera;

    @After
    public void stopCamera() {
        if (camera != null) {
            camera.stop();
        }
    }

    private static DevOperateBiz tcpConnect(AppHost host) throws Exception {
        ((SettingBiz) host.bridge("SettingBiz")).setFileSaveSetting("1");
        DevOperateBiz dev = host.bridge("DevOperateBiz");
        dev.tcpConnect();
        // tcpConnect only starts the connection; status '1' sent to the page means the link is up.
        host.await(call -> call.equals("javascript:msg_tcp_status('1')"), 5000);
        return dev;
    }

    @Test
    public void takePhotoLandsInTheGallery() throws Exception {
        AppHost host = new AppHost();
        camera = new CameraStandIn("HKC020", true);
        connect(host, camera);
        DevOperateBiz dev = tcpConnect(host);
        dev.tcpHeartbeat();
        dev.take_photo();
        host.await(call -> call.equals("javascript:take_photo_status('1')"), 5000);
        // Photos are kept per day in a yyyyMMdd folder on the camera, and in the gallery under the
        // camera's name; the test assumes the day does not change while it runs.
        String batch = new SimpleDateFormat("yyyyMMdd").format(new Date());
        File[] taken = camera.storage.resolve("images/" + batch).toFile().listFiles();
        assertEquals(1, taken.length);
        // replies are handled in order, so the photo's download is done once the next reply is seen
        dev.record_start();
        host.await(call -> call.equals("javascript:record_start_status('1')"), 5000);
        dev.record_stop();
        host.await(call -> call.equals("javascript:record_stop_status('1')"), 5000);
        File local = new File(StorageData.fileHomeUrl, "HKC020/" + batch + "/" + taken[0].getName());
        assertArrayEquals(read(taken[0].toPath()), read(local.toPath()));
        // The single tcpHeartbeat call reaches the camera as exactly one keep-alive.
        assertEquals(1, camera.keepAlives);
        dev.tcpClose();
        // tcpClose drops the Netty client, and a take_photo afterwards must return without
        // throwing.
        assertNull(dev.customNettyClient);
        dev.take_photo();
    }

    @Test
    public void repliesTheCameraMarksFailedAndNoSdcard() throws Exception {
        AppHost host = new AppHost();
        // With false the camera answers failed, and listWifiDir gives code 0.
        camera = new CameraStandIn("HKC021", false);
        WifiUDPBiz wifi = connect(host, camera);
        assertEquals("{\"code\":0}", wifi.listWifiDir("{}"));
        DevOperateBiz dev = tcpConnect(host);
        dev.take_photo();
        // Both the photo and the record stop come back with status '0'.
        host.await(call -> call.equals("javascript:take_photo_status('0')"), 5000);
        dev.record_stop();
        host.await(call -> call.equals("javascript:record_stop_status('0')"), 5000);
        dev.tcpClose();
        // Nothing was downloaded, so no gallery folder was made for this camera.
        assertFalse(new File(StorageData.fileHomeUrl, "HKC021").exists());
    }

    @Test
    public void liveViewShowsFramesAndRecordsAPlayableMp4() throws Exception {
        AppHost host = new AppHost();
        camera = new CameraStandIn("HKC022", true);
        connect(host, camera);
        // Threads alive now are noted, so joinLiveThreads only waits for the ones started after
        // this point.
        Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
        LiveBiz live = host.bridge("LiveBiz");
        // a view that could not connect lets the next one start
        String url = StorageData.wifiUDPBO.getRtmp_url();
        // Loopback port 1 has no server, so this view cannot connect; live() still answers code 1,
        // and its threads must end before the real URL is restored.
        StorageData.wifiUDPBO.setRtmp_url("rtmp://127.0.0.1:1/live/none");
        assertEquals("{\"code\":1}", live.live());
        joinLiveThreads(before);
        StorageData.wifiUDPBO.setRtmp_url(url);
        assertEquals("{\"code\":1}", live.live());
        String frame = host.await(call -> call.startsWith("javascript:msg_video_ir('"), 20000);
        // The call reads javascript:msg_video_ir('...'), whose prefix is 25 characters and whose
        // closing "')" is 2, so the substring is the JPEG in base64.
        byte[] jpeg = Base64.getDecoder().decode(frame.substring(25, frame.length() - 2));
        Bitmap picture = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        assertEquals(160, picture.getWidth());

        DevOperateBiz dev = tcpConnect(host);
        dev.record_start();
        host.await(call -> call.equals("javascript:record_start_status('1')"), 5000);
        // LiveBiz.recorder is static and set from a live thread, so waitFor polls until recording
        // has begun; the sleep lets frames reach the file.
        waitFor(() -> LiveBiz.recorder != null);
        Thread.sleep(1500);
        dev.record_stop();
        host.await(call -> call.equals("javascript:record_stop_status('1')"), 5000);
        waitFor(() -> LiveBiz.recorder == null);
        // a recording still on when the view closes is finished too
        dev.record_start();
        waitFor(() -> LiveBiz.recorder != null);
        Thread.sleep(1500);
        live.liveClose();
        joinLiveThreads(before);
        // liveClose finishes and clears the recorder, so the second file is closed although
        // record_stop only comes afterwards.
        assertNull(LiveBiz.recorder);
        dev.record_stop();
        dev.tcpClose();
        File[] videos = new File(StorageData.fileHomeUrl, "HKC022/" + new SimpleDateFormat("yyyyMMdd").format(new Date())).listFiles();
        // Two recordings give two files in today's folder under the camera's name.
        assertEquals(2, videos.length);
        for (File video : videos) {
            assertTrue(video.getName().endsWith("-ir.mp4"));
            // ffprobe must be on the PATH; it decodes every frame and prints codec name and frame
            // count as one CSV line.
            Process probe = new ProcessBuilder("ffprobe", "-v", "error", "-count_frames", "-show_entries",
                    "stream=codec_name,nb_read_frames", "-of", "csv=p=0", video.getPath()).start();
            String[] stream = new String(probe.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim().split(",");
            assertEquals(0, probe.waitFor());
            assertEquals("h264", stream[0]);
            // About 1.5 seconds of recording must hold at least 5 frames.
            assertTrue(stream[1], Integer.parseInt(stream[1]) >= 5);
        }
        // Once the view is closed no more calls arrive: the count stays the same over 300 ms.
        int frames = host.collect().size();
        Thread.sleep(300);
        assertEquals(frames, host.collect().size());
    }

    private static void joinLiveThreads(Set<Thread> before) throws InterruptedException {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // Only new threads whose class name starts with LiveBiz's, nested classes included,
            // are joined; each must end within 5 seconds.
            if (!before.contains(thread) && thread.getClass().getName().startsWith(LiveBiz.class.getName())) {
                thread.join(5000);
                assertFalse(thread.isAlive());
            }
        }
    }
}
