package com.mibelor.dualaid.config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Packages that the app treats apart: the ones that can't be added (black lists, the default one
 * can be widened from the server config), system apps that may still be listed, app markets, apps
 * whose versions are tracked and apps that need the all-files storage access.
 */
public class BlackListConfig {
    public static final String[] DEFAULT_BLACK_LIST = {
            "com.android.settings",
            "com.android.systemui",
            "com.android.vending",
            "com.google.android.gms",
            "com.google.android.gsf",
            "com.android.packageinstaller",
    };
    /** Words in app names that keep an app off the add list. */
    public static final String[] BLOCKED_NAMES = {"launcher", "inputmethod", "keyboard"};

    /**
     * A copy, so changing defaultBlackList leaves DEFAULT_BLACK_LIST as it is.
     */
    public static String[] defaultBlackList = DEFAULT_BLACK_LIST.clone();
    /**
     * Empty, not null, so it can be walked before the server config arrives.
     */
    public static String[] extraBlackList = {};
    /** Read from the app-list config; null until it is read. */
    public static String[] blackList;

    /**
     * Wrapped in ArrayList so entries can be added and removed at run time, which the fixed-size
     * Arrays.asList list does not allow.
     */
    public static List<String> filterCheckList = new ArrayList<>(Arrays.asList(
            "com.tencent.mm", "com.tencent.mobileqq"));
    public static List<String> systemWhiteList = new ArrayList<>(Arrays.asList(
            "com.android.chrome", "com.android.browser", "com.android.camera"));
    public static List<String> versionTrackedPackages = new ArrayList<>(Arrays.asList(
            "com.tencent.mm", "com.tencent.mobileqq"));
    /**
     * com.android.vending is in the default black list too, so it is a market that cannot be
     * added.
     */
    public static List<String> marketPackages = new ArrayList<>(Arrays.asList(
            "com.android.vending", "com.huawei.appmarket", "com.xiaomi.market", "com.oppo.market",
            "com.bbk.appstore", "com.tencent.android.qqdownloader"));
    public static List<String> storageManagerPackages = new ArrayList<>(Arrays.asList(
            "com.tencent.mm", "com.tencent.mobileqq"));
}
