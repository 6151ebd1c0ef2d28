/*
 * Asks for the camera permission only when it is not yet granted. The answer comes back to the
 * activity's onRequestPermissionsResult under requestCode, so the caller must handle it there.
 */
package com.hk.obvozo.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * 权限申请
 */
public class PermissionManager {

    /**
     * 没有相机权限时申请相机权限(扫码需要)
     */
    public static void checkCameraPermission(Context context, Activity activity, int requestCode) {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, requestCode);
        }
    }
}
