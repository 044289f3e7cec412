/*
 * Tracks package/user pairs that are being reinstalled and pending install items in two
 * synchronized static lists. Callers check membership and remove reinstall entries, which are
 * keyed as the package name and uid joined by a vertical bar.
 */
package com.mibelor.dualaid.shortcut;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * 需要安装的数据处理管理类
 */
public class AppInstallManager {

    private static final List<String> systemWhiteList = Arrays.asList("com.tencent.mm");
    //存储处于重安装的包名
    private static List<String> reInstallList = Collections.synchronizedList(new ArrayList<>());

    //存储待处理的安装项
    private static List<String> pendingList = Collections.synchronizedList(new ArrayList<>());

    public static synchronized void onInstallStateChanged(Context context, String pkg, int appInstalledNum, boolean isInstalled) {
    }

    /**
     * True only for an exact "pkg|uid" entry, so "a.b" with uid 10 matches "a.b|10" but not
     * "a.b|0".
     */
    public static boolean isReInstallInBack(String pkg, int uid) {
        boolean contains = reInstallList.contains(pkg + "|" + uid);
        Log.d("AppInstallManager", "checkHasReInstallInBack: " + pkg + ", " + uid + ", contains = " + contains);
        return contains;
    }

    /**
     * Matches by substring, not equality: querying "a.b" returns true if any pending entry
     * contains it, such as "x.a.b.c".
     */
    public static boolean isInPendingList(String pkg) {
        for (String s : pendingList) {
            if (s.contains(pkg)) {
                return true;
            }
        }
        return false;
    }

    public static void removeFromReInstallList(String pkg, int uid) {
        boolean contains = reInstallList.contains(pkg + "|" + uid);
        Log.d("AppInstallManager", "removeFromList: " + pkg + ", " + uid + ", contains = " + contains);
        if (contains) {
            reInstallList.remove(pkg + "|" + uid);
        }
    }

}
