package com.galtenor.kxqp.swipe;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.galtenor.kxqp.util.AppListConfig;
import com.galtenor.kxqp.util.AppUtil;
import com.galtenor.kxqp.util.GlideUtil;
import com.mibelor.dualaid.PinyinHelper;
import com.mibelor.dualaid.config.BlackListConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The installed apps that the first-start screen offers: the device's apps less the black-listed
 * ones, the recommended ones first, the rest by name.
 */
public class AppListHelper {

    /** Packages (or parts of names) of the recommended apps, which keep their place at the front. */
    public static final String[] KEYWORDS = AppListConfig.firstPackageList;

    /** Reads the recommended and black lists of the app-list config. */
    public static void init(Context context) {
        AppListConfig.loadAppListFromConfig(context);
    }

    /** The lists stay loaded for the process; nothing is held per screen. */
    public static void release() {
    }

    public static List<ApplicationInfo> getInstalledApps(Context context) {
        return AppUtil.getInstalledApps(context);
    }

    /** Whether the app can't be added (config black list, else the default one, and the extra one). */
    public static boolean isBlacklisted(String packageName) {
        // A loaded config list replaces the default one, and the extra list applies either way.
        // Matching is by the exact package name.
        String[] list = BlackListConfig.blackList != null ? BlackListConfig.blackList : BlackListConfig.defaultBlackList;
        for (String pkg : list) {
            if (pkg.equals(packageName)) {
                return true;
            }
        }
        for (String pkg : BlackListConfig.extraBlackList) {
            if (pkg.equals(packageName)) {
                return true;
            }
        }
        return false;
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        return GlideUtil.drawableToBitmap(drawable);
    }

    /** The apps sorted by the letters of their names (see PinyinHelper). */
    public static ArrayList<AppInfo> sortApps(Context context, ArrayList<AppInfo> apps) {
        // Sorts a copy, so the caller's list keeps its order.
        ArrayList<AppInfo> sorted = new ArrayList<>(apps);
        PinyinHelper pinyin = PinyinHelper.getInstance();
        // Labels are compared by their pinyin text, with toPinyin run twice per comparison.
        // Collections.sort is stable, so apps with equal names keep their input order.
        Collections.sort(sorted, (a, b) -> pinyin.toPinyin(a.label).compareTo(pinyin.toPinyin(b.label)));
        return sorted;
    }
}
