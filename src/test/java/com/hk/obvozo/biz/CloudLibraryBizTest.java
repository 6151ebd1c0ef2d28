/*
 * Tests CloudLibraryBiz and LiveBiz against a CloudStandIn started for each test in a temporary
 * folder, with StorageData's server address and API URL pointed at it. QR scans are simulated by
 * handing the activity the scanner's result intent and then reading the last javascript: call the
 * page received. Bindings live in shared preferences under snList as a JSON array, and image lists
 * come from the server.
 */
package com.hk.obvozo.biz;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.hk.obvozo.AppHost;
import com.hk.obvozo.AppTestRunner;
import com.hk.obvozo.cache.StorageData;
import com.hk.obvozo.stubs.cloud.CloudStandIn;
import com.huawei.hms.hmsscankit.ScanUtil;
import com.huawei.hms.ml.scan.HmsScan;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

/**
 * Binding devices by QR code and the cloud gallery, against the cloud stand-in on loopback.
 */
@RunWith(AppTestRunner.class)
public class CloudLibraryBizTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private AppHost host;
    private CloudLibraryBiz cloudBiz;
    private CloudStandIn cloud;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
        cloudBiz = host.bridge("CloudLibraryBiz");
        cloud = new CloudStandIn(tmp.getRoot(), 0, 0);
        cloud.start();
        StorageData.serverDNS = "127.0.0.1";
        // serverDNS and apiUrl are static, so every request in the test goes to the loopback
        // server.
        StorageData.apiUrl = cloud.apiUrl();
    }

    @After
    public void tearDown() {
        cloud.stop();
    }

    /** The page starts the scan; the host answers as the scanner would (no code: cancelled). */
    private String scan(Runnable startScan, String code) {
        startScan.run();
        // The scan starts an activity for result with ScanUtil.ACTION_SCAN; it is answered here
        // instead of by a scanner.
        Intent started = shadowOf(host.activity).getNextStartedActivityForResult().intent;
        assertEquals(ScanUtil.ACTION_SCAN, started.getAction());
        // Calls are counted before the result is handed in, so only a call caused by handling it
        // is returned; null means the page was told nothing.
        int before = host.collect().size();
        // No code answers RESULT_CANCELED with no data; a code is wrapped as an HmsScan under
        // SCAN_RESULT.
        shadowOf(host.activity).receiveResult(started, code == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK,
                code == null ? null : new Intent().putExtra("SCAN_RESULT", new HmsScan(code)));
        List<String> calls = host.collect();
        return calls.size() > before ? calls.get(calls.size() - 1) : null;
    }

    private JSONArray list(String param) {
        return JSON.parseObject(cloudBiz.listImg(param)).getJSONArray("data");
    }

    @Test
    public void qrCodeBindsTheDevice() {
        LiveBiz live = host.bridge("LiveBiz");
        // CloudLibraryBiz reads hk_device_sn and LiveBiz reads device_sn; scanning SN1 again still
        // answers '1'.
        assertEquals("javascript:msg_startScan_result('1')", scan(cloudBiz::startScan, "{\"hk_device_sn\":\"SN1\"}"));
        assertEquals("javascript:msg_startScan_result('1')", scan(live::startScan, "{\"device_sn\":\"SN2\"}"));
        assertEquals("javascript:msg_startScan_result('1')", scan(live::startScan, "{\"device_sn\":\"SN1\"}"));
        assertEquals("javascript:msg_startScan_result('1')", scan(live::startScan, "{\"device_sn\":12345}"));
        // The newest binding comes first, a repeated SN1 is neither added again nor moved, and the
        // numeric serial is kept as the string "12345".
        assertEquals("[\"12345\",\"SN2\",\"SN1\"]", cloudBiz.bindingList());
    }

    @Test
    public void codesWithoutSerialAndCancelledScansBindNothing() {
        for (String code : new String[]{"SN1", "http://127.0.0.1/SN1", "{\"name\":\"SN1\"}", "{\"hk_device_sn\":\"\"}", "{SN1}"}) {
            // A plain string, a URL, JSON without the serial key, an empty serial and malformed
            // JSON each answer '0'.
            assertEquals(code, "javascript:msg_startScan_result('0')", scan(cloudBiz::startScan, code));
        }
        // A cancelled scan sends no call at all.
        assertNull(scan(cloudBiz::startScan, null));
        assertEquals("[]", cloudBiz.bindingList());
    }

    @Test
    public void bindingRemoveUnbindsTheDevice() {
        LiveBiz live = host.bridge("LiveBiz");
        // commit writes synchronously, so the bridges read the list straight away.
        StorageData.sharedPreferences.edit().putString("snList", "[\"SN1\",\"SN2\",\"SN3\"]").commit();
        cloudBiz.bindingRemove("SN1");
        live.bindingRemove("SN2");
        // Removing a serial that is not in the list changes nothing.
        cloudBiz.bindingRemove("SN9");
        assertEquals("[\"SN3\"]", cloudBiz.bindingList());
    }

    @Test
    public void listImgGivesTheServersImagesOfTheDevice() throws Exception {
        cloud.addImage("SN1", "en", "a");
        JSONArray urls = list("{\"sn\":\"SN1\",\"lang\":\"en\"}");
        assertEquals(1, urls.size());
        // listImg gives the small-image URL on the loopback server, shaped
        // files/serial/lang/name-small.jpg.
        assertTrue(urls.getString(0), urls.getString(0).matches("http://127\\.0\\.0\\.1:\\d+/files/SN1/en/a-small\\.jpg"));
    }

    @Test
    public void deleteRealListRemovesTheImagesFromTheServer() throws Exception {
        cloud.addImage("SN1", "en", "a");
        cloud.addImage("SN1", "en", "b");
        JSONArray urls = list("{\"sn\":\"SN1\"}");
        // Deletes take the URLs exactly as listImg gave them; the answer comes as msg_result once
        // the server call is done.
        cloudBiz.deleteRealList(new JSONObject().fluentPut("sn", "SN1").fluentPut("imgList", urls.subList(0, 1)).toJSONString());
        host.await(call -> call.equals("javascript:msg_result()"), 10000);
        // Only the second image is left on the server.
        assertEquals(urls.subList(1, 2), list("{\"sn\":\"SN1\"}"));
    }

    @Test
    public void downloadImgStoresNewImagesUnderTheirPlainNames() throws Exception {
        File a = cloud.addImage("SN1", "en", "a");
        File c = cloud.addImage("SN1", "en", "c#1");
        cloud.addImage("SN1", "en", "b");
        File dir = new File(StorageData.fileHomeUrl, "SN1/en");
        dir.mkdirs();
        // A local b.jpg already exists, and the download must leave it as it was.
        Files.write(new File(dir, "b.jpg").toPath(), "kept".getBytes());
        JSONArray urls = list("{\"sn\":\"SN1\"}");
        // An extra URL on a port with no server, whose path climbs out of the language folder; no
        // x.jpg may appear under SN1.
        urls.add("http://127.0.0.1:1/files/SN1/../x-small.jpg");
        cloudBiz.downloadImg(new JSONObject().fluentPut("sn", "SN1").fluentPut("imgList", urls).toJSONString());
        host.await(call -> call.equals("javascript:msg_result()"), 10000);
        assertArrayEquals(Files.readAllBytes(a.toPath()), Files.readAllBytes(new File(dir, "a.jpg").toPath()));
        // The local name is the URL's file name without -small, with '#' kept as is.
        assertArrayEquals(Files.readAllBytes(c.toPath()), Files.readAllBytes(new File(dir, "c#1.jpg").toPath()));
        assertEquals("kept", new String(Files.readAllBytes(new File(dir, "b.jpg").toPath())));
        assertFalse(new File(StorageData.fileHomeUrl, "SN1/x.jpg").exists());
    }

    @Test
    public void withTheServerDownListImgGivesNullAndDeleteStillAnswers() throws Exception {
        cloud.stop();
        // With no server listImg returns null rather than an empty list, and deleteRealList still
        // reports msg_result.
        assertNull(cloudBiz.listImg("{\"sn\":\"SN1\"}"));
        cloudBiz.deleteRealList("{\"sn\":\"SN1\",\"imgList\":[]}");
        host.await(call -> call.equals("javascript:msg_result()"), 10000);
    }
}
