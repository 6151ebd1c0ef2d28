/*
 * Exercises LibraryBiz and SettingBiz on real files under StorageData.fileHomeUrl, with a fresh
 * AppHost for each test. image writes a 4x4 JPEG to a home-relative path with a chosen modified
 * time, whatever the extension, so type detection and sorting rest on names and times, not
 * content. Answers are JSON with code 1 for success and 0 for refusal, and paths that climb out of
 * the home are refused. Sharing and report opening are seen as activities started from the
 * application with content URIs.
 */
package com.hk.obvozo.biz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.ImageDecoder;
import android.net.Uri;
import android.os.Environment;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.hk.obvozo.AppHost;
import com.hk.obvozo.AppTestRunner;
import com.hk.obvozo.MyApplication;
import com.hk.obvozo.cache.StorageData;
import com.hk.obvozo.utils.FileUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowImageDecoder;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;

/**
 * The local gallery under fileHomeUrl, as the page works it: folders, images, sharing, saving,
 * the report download and the file-save setting.
 */
@RunWith(AppTestRunner.class)
public class LibraryBizTest {

    private AppHost host;
    private LibraryBiz library;
    private String home;

    @Before
    public void start() {
        host = new AppHost();
        library = host.bridge("LibraryBiz");
        home = StorageData.fileHomeUrl;
    }

    private File image(String path, long modified) throws IOException {
        File file = new File(home, path);
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The modified time decides which image listSonDir shows as a folder's cover.
        file.setLastModified(modified);
        return file;
    }

    private static JSONObject answer(String json) {
        return JSON.parseObject(json);
    }

    @Test
    public void listDirListsSerialFoldersWithCountsAndMakesTheHome() throws IOException {
        FileUtil.deleteFolder(new File(home));
        // listDir on a missing home answers an empty list and creates the home again with a temp
        // folder.
        assertEquals(0, answer(library.listDir()).getJSONArray("data").size());
        assertTrue(new File(home, "temp").isDirectory());
        image("SN1/20260101/a.jpg", 1000);
        new File(home, "document").mkdirs();
        // Only the serial folder is listed, not document or temp; num is "1" for SN1, which holds
        // one folder with one image.
        JSONArray dirs = answer(library.listDir()).getJSONArray("data");
        assertEquals(1, dirs.size());
        assertEquals("SN1", dirs.getJSONObject(0).getString("name"));
        assertEquals("1", dirs.getJSONObject(0).getString("num"));
    }

    @Test
    public void foldersAreAddedListedRenamedAndDeletedInsideTheHomeOnly() throws IOException {
        assertEquals(1, answer(library.addDir("{\"name\":\"SN1/20260101\"}")).getIntValue("code"));
        assertTrue(new File(home, "SN1/20260101").isDirectory());
        assertEquals(0, answer(library.addDir("{\"name\":\"../outside\"}")).getIntValue("code"));
        // A plain ".." and one hidden after a real segment are both refused with code 0.
        assertEquals(0, answer(library.addDir("{\"name\":\"SN1/../../outside\"}")).getIntValue("code"));
        assertFalse(new File(home, "../outside").exists());

        image("SN1/20260101/old.jpg", 1000);
        File newest = image("SN1/20260101/new#1.jpg", 2000);
        new File(home, "SN1/20260102").mkdirs();
        JSONArray sons = answer(library.listSonDir("{\"name\":\"SN1\"}")).getJSONArray("data");
        // Subfolders come by name in descending order, so the later-named empty folder is first.
        assertEquals("20260102", sons.getJSONObject(0).getString("name"));
        assertEquals("file://" + newest.getPath().replace("#", "%23"), sons.getJSONObject(1).getString("surfaceImgUrl"));

        // Renaming onto an existing folder answers 0; a free name moves the folder with its
        // contents.
        assertEquals(0, answer(library.updateDir("{\"oldName\":\"SN1/20260101\",\"newName\":\"SN1/20260102\"}")).getIntValue("code"));
        assertEquals(1, answer(library.updateDir("{\"oldName\":\"SN1/20260101\",\"newName\":\"SN1/20260103\"}")).getIntValue("code"));
        assertTrue(new File(home, "SN1/20260103/old.jpg").exists());
        // delDir refuses a path out of the home and deletes a serial folder with everything in it.
        assertEquals(0, answer(library.delDir("{\"name\":\"../..\"}")).getIntValue("code"));
        assertEquals(1, answer(library.delDir("{\"name\":\"SN1\"}")).getIntValue("code"));
        assertFalse(new File(home, "SN1").exists());
    }

    @Test
    public void imagesArePagedNewestNameFirstRenamedAndDeleted() throws IOException {
        image("SN1/20260101/a.jpg", 1000);
        image("SN1/20260101/b#2.png", 1000);
        image("SN1/20260101/c-ir.mp4", 1000);
        // page counts from 1; with limit 2 the three files give pages of 2, 1 and 0 items, and
        // count is always the total.
        JSONObject page = answer(library.listImg("{\"page\":1,\"limit\":2,\"query\":{\"name\":\"SN1/20260101\"}}")).getJSONObject("data");
        assertEquals(3, page.getIntValue("count"));
        JSONArray list = page.getJSONArray("list");
        // All three files share one modified time, so the order is by name descending; the -ir.mp4
        // video is fileType 2 and images are 1.
        assertEquals("c-ir.mp4", list.getJSONObject(0).getString("name"));
        assertEquals("2", list.getJSONObject(0).getString("fileType"));
        assertEquals("1", list.getJSONObject(1).getString("fileType"));
        // dirName holds only the last folder of the queried path.
        assertEquals("20260101", list.getJSONObject(1).getString("dirName"));
        assertTrue(list.getJSONObject(1).getString("url").startsWith("file://") && list.getJSONObject(1).getString("url").endsWith("b%232.png"));
        JSONObject last = answer(library.listImg("{\"page\":2,\"limit\":2,\"query\":{\"name\":\"SN1/20260101\"}}")).getJSONObject("data");
        assertEquals(1, last.getJSONArray("list").size());
        JSONObject past = answer(library.listImg("{\"page\":3,\"limit\":2,\"query\":{\"name\":\"SN1/20260101\"}}")).getJSONObject("data");
        assertEquals(0, past.getJSONArray("list").size());
        assertEquals(3, past.getIntValue("count"));

        // Renaming onto an existing file answers 0.
        assertEquals(0, answer(library.updateImg("{\"dirName\":\"SN1/20260101\",\"oldImgName\":\"a.jpg\",\"newImgName\":\"c-ir.mp4\"}")).getIntValue("code"));
        assertEquals(1, answer(library.updateImg("{\"dirName\":\"SN1/20260101\",\"oldImgName\":\"a.jpg\",\"newImgName\":\"d.jpg\"}")).getIntValue("code"));
        assertTrue(new File(home, "SN1/20260101/d.jpg").exists());

        // Deletes take a list of dirName and name pairs; deleting an already gone d.jpg afterwards
        // answers 0.
        assertEquals(1, answer(library.delImg("[{\"dirName\":\"SN1/20260101\",\"name\":\"d.jpg\"},{\"dirName\":\"SN1/20260101\",\"name\":\"b#2.png\"}]")).getIntValue("code"));
        assertEquals(1, FileUtil.getFileCount(new File(home, "SN1/20260101")));
        assertEquals(0, answer(library.delImg("[{\"dirName\":\"SN1/20260101\",\"name\":\"d.jpg\"}]")).getIntValue("code"));
    }

    @Test
    public void shareSendsAContentUriWithTheFileType() throws IOException {
        image("SN1/20260101/a.jpg", 1000);
        library.shareMsg("{\"dirName\":\"SN1/20260101\",\"name\":\"a.jpg\"}");
        // The share is started from the application context, so it is read from the application's
        // shadow.
        Intent intent = shadowOf(MyApplication.getInstance()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, intent.getAction());
        assertEquals("image/*", intent.getType());
        // The file goes out as a content URI, never a plain file path.
        assertEquals("content", ((Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());

        image("SN1/20260101/b-ir.mp4", 1000);
        library.shareMsg("{\"dirName\":\"SN1/20260101\",\"name\":\"b-ir.mp4\"}");
        assertEquals("video/mp4", shadowOf(MyApplication.getInstance()).getNextStartedActivity().getType());
    }

    /** The host's image decoder of SDK 35 lacks the call that opens a file by its descriptor: read its stream. */
    @Implements(value = ImageDecoder.class, isInAndroidSdk = false)
    public static class ShadowFileImageDecoder extends ShadowImageDecoder {
        /**
         * Replaces creation by descriptor with reading the descriptor as a stream through an
         * 8192-byte buffer.
         */
        @Implementation
        protected static ImageDecoder nCreate(FileDescriptor fd, long length, boolean preferAnimation, ImageDecoder.Source source) {
            return ImageDecoder_nCreateInputStream(new FileInputStream(fd), new byte[8192], source);
        }
    }

    /**
     * LEGACY graphics and the decoder shadow let saveToPhoto decode the file; the scanner must
     * then be given exactly its path.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.LEGACY)
    @Config(shadows = ShadowFileImageDecoder.class)
    public void saveToPhotoHandsTheFileToTheMediaStoreAndScanner() throws IOException {
        File file = image("SN1/20260101/a.jpg", 1000);
        assertEquals(1, answer(library.saveToPhoto("{\"dirName\":\"SN1/20260101\",\"name\":\"a.jpg\"}")).getIntValue("code"));
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(file.toString()));
    }

    @Test
    public void downReportWritesTheDocxAndOpensIt() throws IOException {
        byte[] report = "report body".getBytes(StandardCharsets.UTF_8);
        // The report arrives as a base64 data URL named "a#1"; the file name drops the '#' and
        // appends report, 14 digits and .docx.
        library.downReport("{\"name\":\"a#1\",\"reportBase64\":\"data:application/octet-stream;base64," + Base64.getEncoder().encodeToString(report) + "\"}");
        File[] files = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), "document").listFiles();
        assertEquals(1, files.length);
        assertTrue(files[0].getName().matches("a1report\\d{14}\\.docx"));
        // The decoded bytes are written unchanged into the document folder under the public
        // Documents directory.
        assertEquals("report body", new String(Files.readAllBytes(files[0].toPath()), StandardCharsets.UTF_8));
        Intent intent = shadowOf(MyApplication.getInstance()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // After writing, the docx is opened with ACTION_VIEW on a content URI.
        assertEquals("content", intent.getData().getScheme());
    }

    @Test
    public void fileSaveSettingIsZeroUntilSet() {
        SettingBiz setting = host.bridge("SettingBiz");
        // The setting reads "0" until set, then gives back exactly what setFileSaveSetting stored.
        assertEquals("0", answer(setting.getFileSaveSetting()).getString("data"));
        setting.setFileSaveSetting("1");
        assertEquals("1", answer(setting.getFileSaveSetting()).getString("data"));
    }
}
