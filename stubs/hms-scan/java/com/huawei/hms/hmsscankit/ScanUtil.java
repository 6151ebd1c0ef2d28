/*
 * Stand-in for Huawei's scan kit, which no registry here serves: it only starts the scan screen
 * for a result. The camera scan itself is the host's part; the host delivers the result intent
 * with the HmsScan under "SCAN_RESULT".
 */
package com.huawei.hms.hmsscankit;

import android.app.Activity;
import android.content.Intent;

import com.huawei.hms.ml.scan.HmsScanAnalyzerOptions;

public class ScanUtil {

    public static final String ACTION_SCAN = "com.huawei.hms.hmsscankit.SCAN";

    public static int startScan(Activity activity, int requestCode, HmsScanAnalyzerOptions options) {
        Intent intent = new Intent(ACTION_SCAN);
        intent.putExtra("scanTypes", options.scanTypes);
        activity.startActivityForResult(intent, requestCode);
        // Always 0 here, with no permission check; the kit's startScan can return an error code.
        return 0;
    }
}
