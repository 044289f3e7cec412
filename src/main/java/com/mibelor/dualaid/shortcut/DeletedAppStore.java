package com.mibelor.dualaid.shortcut;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * The recommended apps that the user deleted from the grid: AppDeleter keeps their packages in
 * the "deleRomm" preferences ("delepak", ':'-joined) with the time of each delete
 * (package + "_time").
 */
public class DeletedAppStore {
    private static final String PREFS = "deleRomm";
    private static final String KEY = "delepak";

    /** The deleted packages, or an empty array when there are none. */
    public static String[] getDeletedPackages(Context context) {
        String packs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY, "");
        // The empty check matters: "".split(":") gives one empty entry, not an empty array.
        return TextUtils.isEmpty(packs) ? new String[0] : packs.split(":");
    }

    /** Forgets that pkg was deleted (its entry and its time). */
    public static void removeDeletedPackage(String pkg, Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        StringBuilder rest = new StringBuilder();
        // Every copy of pkg is dropped, so "a:b:a" without a leaves "b".
        for (String p : getDeletedPackages(context)) {
            if (!p.equals(pkg)) {
                if (rest.length() > 0) {
                    rest.append(':');
                }
                rest.append(p);
            }
        }
        // Writes "" when nothing is left, which reads back as no packages; the time is removed in
        // the same edit.
        sp.edit().putString(KEY, rest.toString()).remove(pkg + "_time").apply();
    }
}
