package com.mibelor.dualaid.interstitial;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * The folder that the web pages' apk downloads are saved in: the app's own download folder on the
 * external storage, or its files folder when there is none.
 */
public class DownloadDirUtil {

    public static String getDownloadDir(Context context) {
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (dir == null) {
            dir = new File(context.getFilesDir(), "download");
        }
        dir.mkdirs();
        return dir.getAbsolutePath();
    }
}
