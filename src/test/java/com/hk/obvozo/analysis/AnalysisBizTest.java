/*
 * Drives AnalysisBiz.onMessage as the page does, with JSON {flag, data} where data is itself a
 * JSON string, against files IrImageFile builds in an "ana" folder under the gallery home. Every
 * test first opens an image with flag 1, since the later flags act on the image opened last. write
 * takes the layout flag plus the user and label blocks, and always draws the same hot-square
 * scene. Temperatures come back as strings and are compared within 0.05 degrees.
 */
package com.hk.obvozo.analysis;

import static com.hk.obvozo.stubs.ir.IrImageFile.adOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.hk.obvozo.AppHost;
import com.hk.obvozo.AppTestRunner;
import com.hk.obvozo.analysis.utils.CoordinatesConvertUtil;
import com.hk.obvozo.analysis.utils.ImageUtils;
import com.hk.obvozo.cache.StorageData;
import com.hk.obvozo.stubs.ir.IrImageFile;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Base64;

/**
 * IR image analysis: AnalysisBiz.onMessage flags 1-8 on images of the IR SDK stand-in's
 * format, 64x48 at 25 C with an 8x8 square at 80 C at (40, 10).
 */
@RunWith(AppTestRunner.class)
public class AnalysisBizTest {

    /**
     * BG and HOT are the raw AD values IrImageFile gives for 25 and 80 degrees; the colour-range
     * flags take AD values and answer in degrees.
     */
    static final short BG = adOf(25), HOT = adOf(80);

    AnalysisBiz biz;
    File dir;

    @Before
    public void start() {
        // A new AppHost for each test gives a fresh activity and bridge.
        biz = new AppHost().bridge("AnalysisBiz");
        dir = new File(StorageData.fileHomeUrl, "ana");
        dir.mkdirs();
    }

    File write(String name, boolean gbir, String user, String label) throws Exception {
        File f = new File(dir, name);
        // gbir true writes a file that opens as GBIR and false one that opens as HKIR; user and
        // label are the data blocks read back as analyses and imaging settings.
        Files.write(f.toPath(), IrImageFile.build(gbir, 64, 48, IrImageFile.scene(64, 48, BG, 40, 10, 8, HOT), 2, user, label));
        return f;
    }

    /** Sends {flag, data} as the page does; data from key, value pairs. */
    JSONObject call(int flag, Object... kv) {
        JSONObject data = new JSONObject();
        // kv alternates key and value; an odd count throws ArrayIndexOutOfBoundsException on the
        // last key.
        for (int i = 0; i < kv.length; i += 2) {
            data.put((String) kv[i], kv[i + 1]);
        }
        // A null reply from onMessage parses to null, which the range-refusal test relies on.
        return JSON.parseObject(biz.onMessage(new JSONObject().fluentPut("flag", flag).fluentPut("data", data.toJSONString()).toJSONString()));
    }

    JSONObject open(File f) {
        // Flag 1 with imgFormat 1, imgUrlType 1 and a file path opens a local file; its data
        // describes the image.
        return call(1, "imgFormat", "1", "imgUrlType", "1", "imgUrl", f.getPath()).getJSONObject("data");
    }

    static float temp(JSONObject o, String key) {
        return Float.parseFloat(o.getString(key));
    }

    String anas(String alias, String str) {
        // Builds a one-entry analysis array; flag 7 answers give the alias without its space, so
        // "R 1" comes back as "R1".
        return "[{\"ana_alias\":\"" + alias + "\",\"ana_str\":\"" + str + "\",\"max\":\"80\"}]";
    }

    @Test
    public void flagsOneToEightOnAnHkirImage() throws Exception {
        JSONObject img = open(write("a-ir.jpg", false, "{\"HKAnas\":" + anas("R 1", "R:1,1;5,5;-") + "}", "{\"note\":\"kept\"}"));
        assertEquals("HKIR", img.getString("imageStandardFlg"));
        assertEquals("64;48", img.getString("resolution"));
        assertEquals(80, temp(img.getJSONObject("max"), "maxTemp"), 0.05);
        assertEquals(25, temp(img.getJSONObject("min"), "minTemp"), 0.05);

        // Flag 2 with another palette renders again, so the base64 image must differ from the one
        // given at open.
        assertNotEquals(img.getString("base64ImgUrl"), call(2, "palette", 3).getJSONObject("data").getString("base64ImgUrl"));

        // The AD values for 30 and 70 degrees come back converted as colorMarkBottom 30 and
        // colorMarkTop 70.
        JSONObject range = call(3, "colorMarkBottomAd", "" + adOf(30), "colorMarkTopAd", "" + adOf(70)).getJSONObject("data");
        assertEquals(30, temp(range, "colorMarkBottom"), 0.05);
        assertEquals(70, temp(range, "colorMarkTop"), 0.05);
        JSONObject auto = call(4).getJSONObject("data");
        // Flag 4 picks the range from the image itself, so its AD bounds equal the scene's minimum
        // BG and maximum HOT.
        assertEquals(BG + ";" + HOT, auto.getString("colorMarkBottomAd") + ";" + auto.getString("colorMarkTopAd"));

        // Flag 5 measures a shape: R:38,8;50,20 encloses the hot square at x 40 to 47, y 10 to 17,
        // so its maximum is 80, while R:1,20;20,40 lies only on background and gives 25.
        assertEquals(80, temp(call(5, "analysisStr", "R:38,8;50,20;-").getJSONObject("data"), "maxTemp"), 0.05);
        assertEquals(25, temp(call(5, "analysisStr", "R:1,20;20,40;-").getJSONObject("data"), "maxTemp"), 0.05);
        // The line at y 14 crosses background and the square, so maximum minus minimum is 80 - 25
        // = 55.
        JSONObject line = call(5, "analysisStr", "L:0,14;63,14;-").getJSONObject("data");
        assertEquals(80 - 25, temp(line, "maxTemp") - temp(line, "minTemp"), 0.1);
        // P:44,14 is a single point inside the square.
        assertEquals(80, temp(call(5, "analysisStr", "P:44,14;-").getJSONObject("data"), "maxTemp"), 0.05);

        // each parameter of the formula moves the temperatures
        float max = 80;
        // Flag 6 sets one parameter at a time; each must move the maximum by more than 0.5 degrees
        // from the previous step's value, not from 80.
        String[][] params = {{"emiss", "0.5"}, {"dist", "20"}, {"envTemp", "40"}, {"relHum", "90"}};
        for (String[] p : params) {
            float changed = temp(call(6, p[0], p[1]).getJSONObject("data").getJSONObject("max"), "maxTemp");
            assertTrue(p[0], Math.abs(changed - max) > 0.5);
            max = changed;
        }

        // Flag 7 lists the analyses stored in the opened image, here the ones from the HKIR user
        // data.
        assertEquals("R1", call(7).getJSONArray("data").getJSONObject(0).getString("ana_alias"));

        // Flag 8 saves the open image under dirName and name with the given analyses; code 1 means
        // it was written.
        JSONObject save = call(8, "dirName", "ana", "name", "b-ir.jpg", "HKAnas", JSON.parseArray(anas("A 2", "R:38,8;50,20;-")));
        assertEquals(1, save.getIntValue("code"));
        File saved = new File(dir, "b-ir.jpg");
        // HKIR keeps the analyses in the user data, and the label data goes along unchanged
        assertTrue(new String(Files.readAllBytes(saved.toPath()), "ISO-8859-1").contains("{\"note\":\"kept\"}"));
        // Reopening the saved copy shows the new analysis in place of the old one.
        open(saved);
        assertEquals("A2", call(7).getJSONArray("data").getJSONObject(0).getString("ana_alias"));
    }

    @Test
    public void gbirImagingComesFromTheLabelAndIsSavedThere() throws Exception {
        // For GBIR the label holds the palette, a manual range as AD values for 30 and 50 degrees,
        // and the analyses; HKAutoImaging 0 keeps that range.
        String label = "{\"HKPalette\":1,\"HKAutoImaging\":0,\"HKImagingLow\":" + adOf(30) + ",\"HKImagingHigh\":" + adOf(50) + ",\"HKAnas\":" + anas("G1", "P:1,1;-") + "}";
        JSONObject img = open(write("g-ir.jpg", true, "", label));
        assertEquals("GBIR", img.getString("imageStandardFlg"));
        assertEquals("1", img.getString("palette"));
        assertEquals(30, temp(img.getJSONObject("colorMark"), "colorMarkBottom"), 0.05);
        assertEquals("G1", call(7).getJSONArray("data").getJSONObject(0).getString("ana_alias"));

        // The save keeps the label's range, so the copy reopens with colorMarkTop 50 and the new
        // analysis.
        assertEquals(1, call(8, "dirName", "ana", "name", "g2-ir.jpg", "HKAnas", JSON.parseArray(anas("G2", "P:2,2;-"))).getIntValue("code"));
        img = open(new File(dir, "g2-ir.jpg"));
        assertEquals(50, temp(img.getJSONObject("colorMark"), "colorMarkTop"), 0.05);
        assertEquals("G2", call(7).getJSONArray("data").getJSONObject(0).getString("ana_alias"));

        // With no HKAutoImaging or range in the label the range is automatic, so its top is the
        // hottest AD value.
        img = open(write("g3-ir.jpg", true, "", "{\"HKPalette\":1,\"HKAnas\":[]}"));
        assertEquals("" + HOT, img.getJSONObject("colorMark").getString("colorMarkTopAd"));
    }

    @Test
    public void aPlainJpegComesBackAsItsBytes() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // An 8x8 JPEG has neither IR layout, so it is reported OTHER and its file bytes come back
        // base64-encoded unchanged.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        File f = new File(dir, "plain.jpg");
        Files.write(f.toPath(), out.toByteArray());
        JSONObject img = open(f);
        assertEquals("OTHER", img.getString("imageStandardFlg"));
        assertEquals(Base64.getEncoder().encodeToString(out.toByteArray()), img.getString("base64ImgUrl"));
    }

    @Test
    public void aRangeIsRefusedOnlyWhileAnotherRuns() throws Exception {
        open(write("c-ir.jpg", false, "{}", "{}"));
        assertEquals(0, call(7).getJSONArray("data").size());
        // While imgingRangeFlgMap holds this key with "1", flag 3 answers null; clearing the map
        // lets the next call run.
        ImageUtils.imgingRangeFlgMap.put("色标移动标记", "1");
        assertNull(call(3, "colorMarkBottomAd", "1", "colorMarkTopAd", "9"));
        ImageUtils.imgingRangeFlgMap.clear();
        // Bounds are parsed as numbers, so a non-numeric bound throws NumberFormatException out of
        // onMessage instead of giving an error code.
        assertThrows(NumberFormatException.class, () -> call(3, "colorMarkBottomAd", "x", "colorMarkTopAd", "9"));
        assertEquals(1, call(3, "colorMarkBottomAd", "1", "colorMarkTopAd", "9").getIntValue("code"));
    }

    @Test
    public void analysesAreScaledByTheRatioOfTheSizes() {
        // anaLargenConvert scales x by 400 / 160 = 2.5 and y by 60 / 120 = 0.5, so (2,2) becomes
        // (5,1) and (4,4) becomes (10,2).
        assertEquals("P:5,1;-", CoordinatesConvertUtil.anaLargenConvert("P:2,2;-", 160, 120, 400, 60));
        assertEquals("R:5,1;10,2;-", CoordinatesConvertUtil.anaLargenConvert("R:2,2;4,4;-", 160, 120, 400, 60));
    }

    @Test
    public void aSaveOutsideTheHomeFolderIsRefused() throws Exception {
        open(write("d-ir.jpg", false, "{}", "{}"));
        // dirName ".." points outside the home folder; the save answers code 0 and nothing appears
        // in the home's parent.
        assertEquals(0, call(8, "dirName", "..", "name", "out-ir.jpg", "HKAnas", JSON.parseArray("[]")).getIntValue("code"));
        assertFalse(new File(new File(StorageData.fileHomeUrl).getParentFile(), "out-ir.jpg").exists());
    }
}
