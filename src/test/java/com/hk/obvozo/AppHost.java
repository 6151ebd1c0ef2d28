/*
 * Boots MainActivity under Robolectric with mounted external storage, then lets tests reach the
 * WebView bridges by name and watch every javascript: URL the Java side loads. The constructor
 * must run first: it sets up storage, clears FileProvider's cached roots and builds the activity,
 * and the WebView is read from StorageData.webView, which the activity's setup fills. collect
 * drains the main looper one task at a time and records javascript: loads into calls. await
 * repeats collect with short sleeps, so work posted later from background threads is still picked
 * up.
 */
package com.hk.obvozo;

import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.webkit.WebView;

import com.hk.obvozo.cache.StorageData;

import androidx.core.content.FileProvider;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.function.Predicate;

/**
 * Starts the app the way the host does and runs the page's side: the bridges MainActivity
 * registered, and the javascript: calls the Java side made on the WebView.
 */
public class AppHost {

    public final ActivityController<MainActivity> controller;

    public final MainActivity activity;

    public final WebView webView;

    /** Every javascript: URL the WebView was asked to load, in order. */
    public final List<String> calls = new ArrayList<>();

    /**
     * The host reports its external storage mounted, with the public folders and the app's files
     * under its root, as a phone does.
     */
    public AppHost() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The external storage root becomes the parent of the public Documents folder, so the
        // public folders and the app's external files share one root.
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS).getParentFile().toPath());
        // A new process: FileProvider's roots are read again from this run's folders.
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>());
        // setup() drives the activity through create, start and resume, so the page load and
        // bridge registration have already happened when it returns.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        webView = StorageData.webView;
    }

    @SuppressWarnings("unchecked")
    public <T> T bridge(String name) {
        // The cast is unchecked, so asking for the wrong type fails only where the caller uses the
        // result.
        return (T) shadowOf(webView).getJavascriptInterface(name);
    }

    /** Runs the UI thread until a javascript: call matches, or fails after the timeout. */
    public String await(Predicate<String> match, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (System.currentTimeMillis() < end) {
            // calls keeps growing across collect calls, so a match recorded earlier, even before
            // this await began, is returned at once.
            for (String call : collect()) {
                if (match.test(call)) {
                    return call;
                }
            }
            // The pause lets background threads post more tasks; the timeout is only checked
            // between passes.
            Thread.sleep(20);
        }
        throw new AssertionError("no javascript call matched; calls: " + calls);
    }

    /** Runs the UI thread task by task and returns the calls made so far. */
    public List<String> collect() {
        ShadowWebView shadow = shadowOf(webView);
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        while (!looper.isIdle()) {
            // lastUrl is cleared before each task, so a URL read afterwards was loaded by that
            // task; otherwise one load would be recorded again after every later task.
            ReflectionHelpers.setField(shadow, "lastUrl", null);
            looper.runOneTask();
            String url = shadow.getLastLoadedUrl();
            if (url != null && url.startsWith("javascript:")) {
                calls.add(url);
            }
        }
        return calls;
    }
}
