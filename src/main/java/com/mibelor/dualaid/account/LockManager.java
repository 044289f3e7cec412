package com.mibelor.dualaid.account;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The apps under the app lock: a key "package_uid" per locked clone, kept comma-separated in
 * the "lock_app" preferences under "lock_app_package".
 */
public class LockManager {

    public static final String PREFS = "lock_app";
    public static final String KEY_LOCKED = "lock_app_package";

    private static final LockManager INSTANCE = new LockManager();

    public static LockManager getInstance() {
        return INSTANCE;
    }

    /**
     * The key is package_uid, e.g. package pkg with uid 2 gives "pkg_2". It is empty when there is
     * no package name, and an empty key is never stored.
     */
    public String getLockKey(AppInfo info) {
        if (info == null || TextUtils.isEmpty(info.getPackageName())) {
            return "";
        }
        return info.getPackageName() + "_" + info.getUid();
    }

    public List<String> getLockedKeys(Context context) {
        String saved = prefs(context).getString(KEY_LOCKED, "");
        List<String> keys = new ArrayList<>();
        // Splitting "" gives one empty part, which is skipped, so an unset value reads as an empty
        // list.
        for (String k : saved.split(",")) {
            if (!k.isEmpty()) {
                keys.add(k);
            }
        }
        return keys;
    }

    public boolean isLocked(Context context, AppInfo info) {
        // Empty parts are skipped when reading, so an AppInfo without a package (key "") is never
        // locked.
        return getLockedKeys(context).contains(getLockKey(info));
    }

    public void lockApp(Context context, AppInfo info) {
        lockKey(context, getLockKey(info));
    }

    /** The same for a clone as the lock list reads it from InitialData. */
    public String getLockKey(com.mibelor.dualaid.shortcut.AppInfo info) {
        if (info == null || TextUtils.isEmpty(info.getAppPackageName())) {
            return "";
        }
        return info.getAppPackageName() + "_" + info.getUid();
    }

    public boolean isLocked(Context context, com.mibelor.dualaid.shortcut.AppInfo info) {
        return getLockedKeys(context).contains(getLockKey(info));
    }

    public void lockApp(Context context, com.mibelor.dualaid.shortcut.AppInfo info) {
        lockKey(context, getLockKey(info));
    }

    public void unlockApp(Context context, com.mibelor.dualaid.shortcut.AppInfo info) {
        removeLockKey(context, getLockKey(info));
    }

    /**
     * Adds a key only once. An empty key or one already listed leaves the preferences untouched.
     */
    private void lockKey(Context context, String key) {
        List<String> keys = getLockedKeys(context);
        if (!key.isEmpty() && !keys.contains(key)) {
            keys.add(key);
            save(context, keys);
        }
    }

    public void unlockApp(Context context, AppInfo info) {
        removeLockKey(context, getLockKey(info));
    }

    /**
     * Writes only when the key was in the list.
     */
    public void removeLockKey(Context context, String key) {
        List<String> keys = getLockedKeys(context);
        if (keys.remove(key)) {
            save(context, keys);
        }
    }

    /**
     * apply() writes to disk in the background. Reads in this process see the new list at once.
     */
    private void save(Context context, List<String> keys) {
        prefs(context).edit().putString(KEY_LOCKED, TextUtils.join(",", keys)).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
