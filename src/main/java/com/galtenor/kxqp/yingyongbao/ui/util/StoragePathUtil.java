package com.galtenor.kxqp.yingyongbao.ui.util;

import android.os.Environment;

import java.io.File;

/** Where the app keeps its downloads on the shared storage. */
public class StoragePathUtil {
    /** The app's folder on the shared storage, ending with '/'. */
    public static String getBasePath(String packageName) {
        // For package a.b this gives <external storage>/Android/data/a.b/. Only the path is built;
        // no folder is made.
        return Environment.getExternalStorageDirectory().getPath() + File.separator + "Android"
                + File.separator + "data" + File.separator + packageName + File.separator;
    }
}
