/*
 * Static file helpers for the game. init must run first to cache the activity from App, which
 * getExternalFilesDir needs. isValidApk and deleteFile work on plain paths and need no setup.
 * isValidApk checks a package by opening it as a zip and looking for its manifest entry.
 */
package com.seltedor.utils;

import android.util.Log;

import com.seltedor.xmddzoppo.nearme.gamecenter.App;

import java.io.File;
import java.io.IOException;
import java.util.zip.ZipFile;

import org.cocos2dx.lib.Cocos2dxActivity;

public class FileUtils {
    private static final String TAG = "FileUtils";

    private static Cocos2dxActivity s_activity = null;

    public static void init() {
        s_activity = App.getInstance().getContext();
    }

    //应用的外部文件目录, 以 "/" 结尾
    public static String getExternalFilesDir() {
        // getExternalFilesDir(null) is the app's top external files folder, and the trailing slash
        // lets callers append a file name directly.
        return s_activity.getExternalFilesDir(null).getAbsolutePath() + "/";
    }

    //完整的 apk 才有效: 能按 zip 读出目录, 且含 AndroidManifest.xml
    public static boolean isValidApk(String filePath) {
        File file = new File(filePath);
        // A missing path, a directory or a zero-byte file is rejected before the zip parser is
        // tried.
        if (!file.isFile() || file.length() == 0) {
            return false;
        }
        try (ZipFile zip = new ZipFile(file)) {
            return zip.getEntry("AndroidManifest.xml") != null;
        } catch (IOException e) {
            Log.w(TAG, "invalid apk " + filePath + ": " + e);
            return false;
        }
    }

    public static boolean deleteFile(String filePath) {
        File file = new File(filePath);
        // Returns false both when the file is absent and when the delete fails.
        return file.exists() && file.delete();
    }
}
