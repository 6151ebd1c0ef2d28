/*
 * Tests LiveBiz against a CloudStandIn: the TCP status and device online list, the 4G live view
 * from its streams, and getLanguage under a German locale. setUp makes the SN1 folder in the
 * server root without starting anything; each test starts what it needs, and tearDown closes the
 * view, the TCP link and the server.
 */
package com.hk.obvozo.biz;

import static org.junit.Assert.assertEquals;

import com.hk.obvozo.AppHost;
import com.hk.obvozo.AppTestRunner;
import com.hk.obvozo.cache.StorageData;
import com.hk.obvozo.stubs.cloud.CloudStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import java.io.File;

/**
 * Device online status over the HKSTART protocol and the cloud live view, against the cloud
 * stand-in on loopback; and the app's language.
 */
@RunWith(AppTestRunner.class)
public class CloudLiveTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private AppHost host;
    private LiveBiz live;
    private CloudStandIn cloud;

    @Before
    public void setUp() {
        host = new AppHost();
        live = host.bridge("LiveBiz");
        // Only SN1 gets a folder in the root; the tests expect SN1 online and streaming and SN9
        // neither.
        new File(tmp.getRoot(), "SN1").mkdir();
        cloud = new CloudStandIn(tmp.getRoot(), 0, 0);
        StorageData.serverDNS = "127.0.0.1";
    }

    @After
    public void tearDown() {
        live.liveClose();
        live.tcpClose();
        cloud.stop();
    }

    private long count(String prefix) {
        // Counts over every call so far, since AppHost's list keeps growing.
        return host.collect().stream().filter(call -> call.startsWith(prefix)).count();
    }

    @Test
    public void deviceStatusComesFromTheServer() throws Exception {
        cloud.start();
        StorageData.serverTcpPort = cloud.tcpPort();
        live.tcpConnect();
        host.await(call -> call.equals("javascript:msg_tcp_status('1')"), 10000);
        live.TCPListDeviceStatusRequest();
        // With no stored bindings the device list is empty.
        host.await(call -> call.equals("javascript:msg_device_list('[]')"), 10000);
        StorageData.sharedPreferences.edit().putString("snList", "[\"SN1\",\"SN9\"]").commit();
        live.tcpHeartbeat();
        live.TCPListDeviceStatusRequest();
        // The new snList is read on the next request: SN1 reports online 1, and SN9, bound but
        // absent, reports 0.
        host.await(call -> call.equals("javascript:msg_device_list('[{\"device\":\"SN1\",\"online\":1},{\"device\":\"SN9\",\"online\":0}]')"), 10000);
    }

    @Test
    public void tcpConnectToNoServerGivesStatus0() throws Exception {
        cloud.start();
        StorageData.serverTcpPort = cloud.tcpPort();
        // The port comes from a server that is then stopped, so the connect is refused and status
        // '0' is reported.
        cloud.stop();
        live.tcpConnect();
        host.await(call -> call.equals("javascript:msg_tcp_status('0')"), 10000);
    }

    @Test
    public void live4GShowsTheDevicesStreamUntilClosed() throws Exception {
        cloud.startStreams();
        live.live4G("{\"sn\":\"SN1\"}");
        host.await(call -> call.startsWith("javascript:msg_video_ir('/9j/"), 20000); // base64 of a JPEG
        live.liveClose();
        Thread.sleep(300);
        long frames = count("javascript:msg_video_ir");
        Thread.sleep(500);
        // Frames stop after liveClose: the count taken 300 ms after closing stays the same over
        // the next 500 ms.
        assertEquals(frames, count("javascript:msg_video_ir"));
    }

    @Test
    public void live4GOfAnAbsentStreamEndsInAnException() throws Exception {
        cloud.startStreams();
        live.live4G("{\"sn\":\"SN9\"}");
        // A serial with no stream ends in msg_live_exception instead of frames.
        host.await(call -> call.equals("javascript:msg_live_exception()"), 15000);
    }

    @Test
    @Config(qualifiers = "de")
    public void getLanguageGivesTheLocalesLanguage() {
        // The "de" qualifier sets the locale, and getLanguage answers with its language code.
        assertEquals("{\"code\":1,\"data\":\"de\"}", live.getLanguage());
    }
}
