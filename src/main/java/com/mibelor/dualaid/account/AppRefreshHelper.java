package com.mibelor.dualaid.account;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.LruCache;

/** Icons of cloned apps read from their icon files, kept in memory for the lists. */
public class AppRefreshHelper {

    private static AppRefreshHelper instance;
    /**
     * LruCache counts entries by default, so this holds 64 icons, whatever their size in bytes.
     */
    private final LruCache<String, Bitmap> cache = new LruCache<>(64);

    /**
     * The context is not read; the first call creates the single instance.
     */
    public static synchronized AppRefreshHelper getInstance(Context context) {
        if (instance == null) {
            instance = new AppRefreshHelper();
        }
        return instance;
    }

    /** The icon at path, or null when there is no such file. */
    public Bitmap getCachedBitmap(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        // A miss decodes the file on the calling thread. A failed decode is not cached, so the
        // next call reads the file again.
        Bitmap b = cache.get(path);
        if (b == null) {
            b = BitmapFactory.decodeFile(path);
            if (b != null) {
                cache.put(path, b);
            }
        }
        return b;
    }

    /** Drops the read icons, so the lists read the files again after an app's icon changed. */
    public void refresh() {
        // Only the memory copies go; the files stay.
        cache.evictAll();
    }
}
