/*
 * Writes an IR image into the gallery folder rep under the home folder and checks what
 * LibraryBiz.getReportData builds from it. It checks the title, fields from the image's user JSON,
 * the analysis maximum, the measurement parameters and a base64 JPEG data URI. A name leading out
 * of the home folder must give code 0.
 */
package com.hk.obvozo.biz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.hk.obvozo.AppHost;
import com.hk.obvozo.AppTestRunner;
import com.hk.obvozo.cache.StorageData;
import com.hk.obvozo.stubs.ir.IrImageFile;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.io.File;
import java.nio.file.Files;

/**
 * Report data: LibraryBiz.getReportData of an HKIR image in the gallery.
 */
@RunWith(AppTestRunner.class)
public class ReportDataTest {

    @Test
    public void reportDataOfAGalleryImage() throws Exception {
        LibraryBiz biz = new AppHost().bridge("LibraryBiz");
        File dir = new File(StorageData.fileHomeUrl, "rep");
        dir.mkdirs();
        short[] ad = IrImageFile.scene(32, 24, IrImageFile.adOf(25), 4, 4, 4, IrImageFile.adOf(70));
        String user = "{\"HKVoltage\":\"110kV\",\"HKAnas\":[{\"ana_alias\":\"R1\",\"max\":\"70.0\"}]}";
        Files.write(new File(dir, "T1-ir.jpg").toPath(), IrImageFile.build(false, 32, 24, ad, 2, user, "{}"));

        JSONObject map = JSON.parseObject(biz.getReportData("{\"dirName\":\"rep\",\"name\":\"T1-ir.jpg\"}")).getJSONObject("data");
        // The title is the name without -ir.jpg, so T1-ir.jpg gives T1.
        assertEquals("T1", map.getString("title"));
        assertEquals("110kV", map.getString("HKVoltage"));
        // R1 and 70.0 are the ana_alias and max of the HKAnas entry in the user JSON, joined by a
        // colon and followed by ℃.
        assertEquals("R1:70.0℃", map.getString("anaMax"));
        assertEquals("0.95;1;25;50", map.getString("emiss") + ";" + map.getString("dist") + ";" + map.getString("envTemp") + ";" + map.getString("relHum"));
        // The prefix is how base64 JPEG data begins.
        assertTrue(map.getString("irImgBase64").startsWith("data:image/jpg;base64,/9j/"));

        Files.copy(new File(dir, "T1-ir.jpg").toPath(), new File(StorageData.fileHomeUrl, "../T2-ir.jpg").toPath());
        // rep/../../T2-ir.jpg resolves to one level above the home folder, where the copy was
        // placed. The file exists, so code 0 comes from the name leaving the home folder.
        assertEquals(0, JSON.parseObject(biz.getReportData("{\"dirName\":\"rep\",\"name\":\"../../T2-ir.jpg\"}")).getIntValue("code"));
    }
}
