/*
 * Builds a view Intent for a wordprocessing (.docx) file. The file is exposed through a content
 * URI from the FileProvider whose authority is the package name plus ".provider".
 * FLAG_ACTIVITY_NEW_TASK allows starting the Intent outside an Activity, and the read grant lets
 * the viewing app open that URI.
 */
package com.hk.obvozo.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * 打开文件
 */
public class OpenFileUtil {

    /**
     * 打开 Word 文件的 Intent, through the app's FileProvider; it can be started from the
     * application context.
     */
    public static Intent getWordFileIntent(Context context, String path) {
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", new File(path));
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setDataAndType(uri, "application/vnd.openxmlformats-officedocument.wordprocessingml.document");
        return intent;
    }
}
