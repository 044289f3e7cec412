package com.android.app.game;

import android.content.Context;
import android.text.TextUtils;

import com.mibelor.dualaid.VersionManager;

import org.json.JSONObject;

import java.io.File;

/**
 * The apks the user imported for an app (kept under packages/market-import/&lt;pkg&gt;, the record
 * of the current one in current.json, its apk path under "path").
 */
public class ApkHelper {

    private static File recordFile(Context context, String pkg) {
        // pkg goes into the path as given, e.g. "com.example.app" gives
        // files/packages/market-import/com.example.app/current.json.
        return new File(new File(context.getFilesDir(), "packages/market-import/" + pkg), "current.json");
    }

    public static boolean hasLocalApk(Context context, String pkg) {
        // This only checks that the record file exists; its content may still be unreadable.
        return context != null && !TextUtils.isEmpty(pkg) && recordFile(context, pkg).isFile();
    }

    /** The record of the imported apk of pkg, or null when there is none or it can't be read. */
    public static JSONObject getLocalApkInfo(Context context, String pkg) {
        if (!hasLocalApk(context, pkg)) {
            return null;
        }
        String text = VersionManager.getInstance().readFileContent(recordFile(context, pkg).getPath());
        try {
            // A null read and invalid JSON both give null.
            return text == null ? null : new JSONObject(text);
        } catch (Exception e) {
            return null;
        }
    }

    /** The path of the imported apk of pkg, or "" when there is none. */
    public static String getLocalApkPath(Context context, String pkg) {
        JSONObject info = getLocalApkInfo(context, pkg);
        // A record without "path" also gives "".
        return info == null ? "" : info.optString("path", "");
    }
}
