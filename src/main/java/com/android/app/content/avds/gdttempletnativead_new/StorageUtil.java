package com.android.app.content.avds.gdttempletnativead_new;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * 视频广告要先缓存到外部存储：外部存储已挂载且应用的缓存目录还有空间时才算有存储。
 */
public class StorageUtil {

    /** 视频缓存至少要留出的空间 */
    private static final long MIN_FREE_BYTES = 50L * 1024 * 1024;

    /**
     * Returns false for a null context or unmounted storage. In both cases the cache directory is
     * never queried.
     */
    public static boolean hasStorage(Context context) {
        if (context == null || !Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return false;
        }
        File dir = context.getExternalCacheDir();
        // getExternalCacheDir returns null when shared storage is unavailable, and that counts as
        // no storage here. The limit is 50 * 1024 * 1024 = 52,428,800 bytes.
        return dir != null && dir.getUsableSpace() >= MIN_FREE_BYTES;
    }
}
