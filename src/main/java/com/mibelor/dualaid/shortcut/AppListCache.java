package com.mibelor.dualaid.shortcut;

import android.content.Context;

import java.util.ArrayList;

/**
 * The app lists that were already read, asked before InitialData parses a list file. No code
 * stores a list into it, so every query misses (null) and the file is read.
 */
public class AppListCache {
    private static volatile AppListCache instance;

    private AppListCache(Context context) {
    }

    /**
     * instance is volatile, so no thread sees a half-built cache. Only the first caller's context
     * is ever passed in.
     */
    public static AppListCache getInstance(Context context) {
        if (instance == null) {
            synchronized (AppListCache.class) {
                if (instance == null) {
                    instance = new AppListCache(context);
                }
            }
        }
        return instance;
    }

    /** The cached list of one kind (type) of space uid, limited to packageName when given; null: not cached. */
    public ArrayList<AppInfo> query(int type, int uid, String packageName, boolean arm64) {
        // None of the arguments is read.
        return null;
    }
}
