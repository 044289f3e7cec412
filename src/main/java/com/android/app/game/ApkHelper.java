package com.android.app.game;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * The apks the user imported for an app (kept under packages/market-import/&lt;pkg&gt;, the record
 * of the current one in current.json, its apk path under "path").
 */
public class ApkHelper {

    private static File recordFile(Context context, String pkg) {
        return new File(new File(context.getFilesDir(), "packages/market-import/" + pkg), "current.json");
    }

    public static boolean hasLocalApk(Context context, String pkg) {
        return context != null && !TextUtils.isEmpty(pkg) && recordFile(context, pkg).isFile();
    }

    /** The record of the imported apk of pkg, or null when there is none or it can't be read. */
    public static JSONObject getLocalApkInfo(Context context, String pkg) {
        if (!hasLocalApk(context, pkg)) {
            return null;
        }
        File file = recordFile(context, pkg);
        try (InputStream in = new FileInputStream(file)) {
            byte[] data = new byte[(int) file.length()];
            int off = 0;
            while (off < data.length) {
                int n = in.read(data, off, data.length - off);
                if (n < 0) {
                    break;
                }
                off += n;
            }
            return new JSONObject(new String(data, 0, off, StandardCharsets.UTF_8));
        } catch (Exception e) {
            return null;
        }
    }

    /** The path of the imported apk of pkg, or "" when there is none. */
    public static String getLocalApkPath(Context context, String pkg) {
        JSONObject info = getLocalApkInfo(context, pkg);
        return info == null ? "" : info.optString("path", "");
    }
}
