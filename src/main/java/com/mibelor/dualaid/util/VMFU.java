/*
 * Keeps the per-package VM flag config that a server sends, stored as JSON text in the
 * "vm_flag_config" preferences under "config". getInstance builds one shared object; its
 * constructor, through E, takes the application context and the PMW instance, and then refresh
 * parses the saved text. saveConfig stores new text and parses it at once. parse fills
 * serverConfig, vipList and vipJsonArray and sets loaded, and the flag getters scan vipList by
 * package name. The same preferences also hold the per-space end times that getEndTime reads.
 */
package com.mibelor.dualaid.util;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibelor.dualaid.wra.PMW;
import com.galtenor.kxqp.model.VmFlagConfig;
import com.galtenor.kxqp.model.VmServerConfig;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class VMFU {
    public Context context;
    public static VMFU instance;
    public static int vipState = -1;
    public static String cachedRegion;

    public final long statusNone = 0;
    public final long statusActive = 1;
    public final long statusExpired = 2;
    public final long statusPending = 3;

    /**
     * Replaced by each successful parse; a failed or empty parse leaves the previous values in
     * place.
     */
    public VmServerConfig serverConfig = null;
    public List<VmFlagConfig> vipList;
    public JSONArray vipJsonArray = null;
    public static String cachedToken;
    public PMW packageManagerWrapper;
    /**
     * True only while refresh runs, so a refresh started during another one returns at once
     * instead of parsing again.
     */
    public boolean updating;
    /**
     * Set by the first parse that gets a non-null config and never cleared here; configure reads
     * it to decide whether to load.
     */
    public boolean loaded;

    /**
     * Because E ends with refresh, a new instance already holds any saved config.
     */
    public VMFU(Context context) {
        E(context);
    }

    public static native int A(Context context);

    public static native boolean B(Context context);

    public static native String D(int type, String key);

    public static native boolean G(long time);

    public static native boolean H(String key, int type);

    public static native boolean I(String key, VmFlagConfig config);

    public static native String J(JSONObject jsonObject);

    public static native void K(Context context);

    private native void L(String value);

    private native void M(String value);

    public static native String T(long time);

    public static native String a(JSONObject jsonObject);

    public static native void b(VMFU vipManager, String value);

    public static native void c(VMFU vipManager, String value);

    public static native void d(Context context);

    public static native boolean e(String key, VmFlagConfig config);

    public static native boolean f(VMFU vipManager, boolean value);

    public static native boolean k(Context context, int type, String key);

    public static native boolean l(Context context, String key, int type);

    public static native void m(Context context);

    public static native String q(Context context);

    public static native VMFU w(Context context);

    public native String C(int type, String key);


    public final native boolean F(long first, long second);

    public native void N(int type, String key, long time);

    public native void O(String value);

    public native void P();

    public native void Q(String value);

    public final native void R();

    public final native boolean S(long time);

    public final native boolean U(int type, String key, long time);

    public final native boolean V(int type, String key, long time);

    public final native boolean W(long time);

    public final native void g();

    public final native void h(List<VmFlagConfig> configs);

    public native long i(int type, String key);

    public native void j(int type, String key);

    public native boolean n(int type, String key);

    public final native boolean o(long time);

    public native boolean p(String key);

    public native int r(int type, String key);

    @Nullable
    public native Long s(int type, String key);

    public native void startService(String path);

    @NonNull
    public final native VmFlagConfig t(String key);

    @Nullable
    public native Long u(int type, String key);

    @Nullable
    public native Long v(int type, String key, int value);

    public final native String x(Context context);

    public final native String y(Context context, String value);

    public native int z(int type, String key);

    /** A VM flag as the configs print it: its bits. */
    public static String formatFlag(long flag) {
        // For example, 5 gives "101", and a negative flag gives all 64 bits in two's complement.
        return Long.toBinaryString(flag);
    }

    public static String getFlagName(long flag) {
        return formatFlag(flag);
    }

    // A package's VM flags as the server's config gives them (one entry per package, for every
    // space of it): the first and second flag words, null when unset, and the sandbox and
    // control types, -1 when unset.

    private VmFlagConfig findConfig(String pkg) {
        // Copying the reference means a parse that swaps vipList mid-scan does not change the list
        // being walked. The first entry whose package matches wins, and the space id plays no part
        // in the lookup.
        List<VmFlagConfig> list = vipList;
        if (list == null || pkg == null) {
            return null;
        }
        for (VmFlagConfig config : list) {
            if (pkg.equals(config.getPkg())) {
                return config;
            }
        }
        return null;
    }

    @Nullable
    public Long getFirstFlag(int uid, String pkg) {
        VmFlagConfig config = findConfig(pkg);
        // -1 in the config means unset and maps to null: a flag of -1 returns null, while a flag
        // of 6 returns 6.
        return config == null || config.getFlag() == -1 ? null : config.getFlag();
    }

    @Nullable
    public Long getSecondFlag(int uid, String pkg) {
        VmFlagConfig config = findConfig(pkg);
        return config == null || config.getFlag2() == -1 ? null : config.getFlag2();
    }

    public int getSandboxFlag(int uid, String pkg) {
        VmFlagConfig config = findConfig(pkg);
        // Unlike the Long getters, a stored -1 passes through, so -1 here means either no entry or
        // unset.
        return config == null ? -1 : config.getSandbox();
    }

    public int getControlFlag(int uid, String pkg) {
        VmFlagConfig config = findConfig(pkg);
        return config == null ? -1 : config.getControlType();
    }

    /**
     * Preferences file that holds both the saved config text and the end_time_ keys.
     */
    private static final String SP = "vm_flag_config";

    /** The shared instance for the application context (w is its native form). */
    public static VMFU getInstance(Context context) {
        // Double-checked: the second test inside the lock keeps two threads that race past the
        // first test from building two instances. Only the first caller's context is used.
        if (instance == null) {
            synchronized (VMFU.class) {
                if (instance == null) {
                    instance = new VMFU(context);
                }
            }
        }
        return instance;
    }

    public static VMFU get(Context context) {
        return getInstance(context);
    }

    /** Takes the application context and the wrapper, then reads the saved config. */
    public final void E(Context context) {
        // Falls back to the given context when getApplicationContext returns null.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        packageManagerWrapper = PMW.getInstance();
        refresh();
    }

    /** Saves the VM flag config that the server sent and takes it in. */
    public void saveConfig(String info) {
        // The text is stored before parsing, so it is kept even when parse rejects it, and refresh
        // will read it again.
        com.mibelor.dualaid.common.SpM.putString(context, SP, "config", info);
        parse(info);
    }

    /**
     * A copy of pkg was just installed into space uid: its flags are read from the config, which
     * is taken in here when none is loaded yet.
     */
    public void configure(int uid, String pkg) {
        // Loads only when no parse has succeeded yet; once loaded, later calls do nothing.
        if (!loaded) {
            refresh();
        }
    }

    /** Takes in the config saved last (the server's answer arrives through saveConfig). */
    public void pullConfig() {
        refresh();
    }

    public void refresh() {
        if (updating) {
            return;
        }
        updating = true;
        try {
            // The "" default makes parse return at once when nothing was saved, leaving the
            // current state as it is.
            parse(com.mibelor.dualaid.common.SpM.getString(context, SP, "config", ""));
        } finally {
            // Clearing the flag in finally holds even if parse throws, so later refresh calls are
            // not shut out.
            updating = false;
        }
    }

    private void parse(String info) {
        if (info == null || info.isEmpty()) {
            return;
        }
        try {
            // A null result from Gson skips every update.
            VmServerConfig config = new com.google.gson.Gson().fromJson(info, VmServerConfig.class);
            if (config != null) {
                serverConfig = config;
                vipList = config.getData();
                if (vipList != null) {
                    for (VmFlagConfig flagConfig : vipList) {
                        // parseFlag and parseFlag2 run on each entry at load time, before any
                        // getter reads it.
                        flagConfig.parseFlag();
                        flagConfig.parseFlag2();
                    }
                }
                // A second parse with org.json, where optJSONArray yields null when "data" is
                // missing or is not an array. If this step throws, serverConfig and vipList are
                // already updated but loaded is not set.
                vipJsonArray = new JSONObject(info).optJSONArray("data");
                loaded = true;
            }
        } catch (Exception e) {
            // Errors are only logged, at debug level and only when logging is enabled.
            LogUtil.debug("VMFU", "parse: " + e.getMessage());
        }
    }

    /** The end time (ms) saved for a package in a space, or null when none was saved. */
    @Nullable
    public Long getEndTime(int userId, String pkg) {
        // For space 0 and package a.b, the key is "end_time_0_a.b".
        String key = "end_time_" + userId + "_" + pkg;
        android.content.SharedPreferences sp = com.mibelor.dualaid.common.SpM.getSharedPreferences(context, SP);
        // The contains check keeps a saved 0 apart from a missing entry, which returns null.
        return sp.contains(key) ? sp.getLong(key, 0L) : null;
    }

    /** Whether an end time still lies ahead. */
    public static boolean isTimeValid(Long end) {
        // Must be strictly later than now: an end equal to the current millisecond, or null,
        // counts as expired.
        return end != null && end > System.currentTimeMillis();
    }
}
