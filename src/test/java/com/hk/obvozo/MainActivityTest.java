/*
 * Starts the app once through AppHost and checks what start-up leaves behind: the asset page as
 * the last loaded URL, a bridge under each name, the camera permission request and
 * StorageData.fileHomeUrl. The page and each bridge's class are printed along the way.
 */
package com.hk.obvozo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.hk.obvozo.cache.StorageData;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * Starting the app: the page is loaded, the seven bridges are registered under their names, the
 * gallery's home is set and the camera permission is asked for.
 * Run alone it is the app's start, and prints what the activity shows.
 */
@RunWith(AppTestRunner.class)
public class MainActivityTest {

    @Test
    public void startLoadsThePageWithTheSevenBridges() {
        AppHost host = new AppHost();
        String page = shadowOf(host.webView).getLastLoadedUrl();
        System.out.println("page: " + page);
        // The asset page must be the last URL loaded during setup; any later load at start-up
        // would fail this.
        assertEquals("file:///android_asset/index.html", page);
        for (String name : new String[]{"CloudLibraryBiz", "LibraryBiz", "AnalysisBiz", "WifiUDPBiz", "LiveBiz", "DevOperateBiz", "SettingBiz"}) {
            Object bridge = host.bridge(name);
            System.out.println("bridge " + name + ": " + bridge.getClass().getName());
            assertNotNull(name, bridge);
        }
        // Only the first permission of the most recent request is checked.
        assertEquals(Manifest.permission.CAMERA, shadowOf(host.activity).getLastRequestedPermission().requestedPermissions[0]);
        // The gallery's home is the app-specific external files directory with no type, kept as a
        // string.
        assertEquals(host.activity.getExternalFilesDir(null).toString(), StorageData.fileHomeUrl);
    }
}
