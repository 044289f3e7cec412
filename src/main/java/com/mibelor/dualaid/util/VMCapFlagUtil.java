package com.mibelor.dualaid.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The VM capability flags: which channel pairs (main channel id, sub channel id) the engine's VM
 * is allowed for, kept in the "vm_cap_flag" preferences as "<mainChId>_<chId>".
 */
public class VMCapFlagUtil {
    private static VMCapFlagUtil instance;
    private final Context context;
    private volatile SharedPreferences prefs;

    private VMCapFlagUtil(Context context) {
        // Holds the application context, so the singleton does not keep an activity alive.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized VMCapFlagUtil getInstance(Context context) {
        if (instance == null) {
            instance = new VMCapFlagUtil(context);
        }
        return instance;
    }

    /** Opens the flags ahead of their first read (called off the main thread). */
    public void load() {
        prefs = context.getSharedPreferences("vm_cap_flag", Context.MODE_PRIVATE);
        // getAll waits until the file is loaded, so the disk read happens here and not at the
        // first hasCapFlag.
        prefs.getAll();
    }

    public static boolean hasCapFlag(Context context, String mainChId, int chId) {
        VMCapFlagUtil util = getInstance(context);
        // Without an earlier load, the first check reads the file on the calling thread.
        if (util.prefs == null) {
            util.load();
        }
        // For example, mainChId "12" and chId 3 give key "12_3". A missing key means the VM is not
        // allowed.
        return util.prefs.getBoolean(mainChId + "_" + chId, false);
    }
}
