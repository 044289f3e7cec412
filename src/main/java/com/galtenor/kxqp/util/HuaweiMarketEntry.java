/*
 * Makes sure the first space's app list holds the market app entry and that this entry is first in
 * the saved order. ensureEntry first checks the user, type, feature and device. If the entry
 * exists, it only reorders. Otherwise it builds a preload entry from default app info and an icon
 * file, adds it, checks again, and then reorders. The running flag lets only one ensureEntry run
 * at a time. Any failure returns early without adding anything, and a later call tries again.
 */
package com.galtenor.kxqp.util;

import android.content.Context;
import android.text.TextUtils;

import com.android.app.game.SearchGameListUtil;
import com.android.app.tansform.StringHandleUtil;
import com.mibelor.dualaid.R;
import com.mibelor.dualaid.common.SpM;
import com.mibelor.dualaid.VersionManager;
import com.mibelor.dualaid.AppInfo2;
import com.mibelor.dualaid.RecommendItem;
import com.mibelor.dualaid.account.AppInfo;
import com.mibelor.dualaid.feature.FeatureGate;
import com.mibelor.dualaid.util.LogUtil;
import com.galtenor.kxqp.info.PhoneInfoUser;
import com.galtenor.kxqp.info.DualaidApkInfoUser;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import constants.PackageConstants;
import storage.AppDirUtil;

// Makes sure the market entry exists in the first space and sits in the first position.
public final class HuaweiMarketEntry {

    private static final String TAG = "HuaweiMarketEntry";
    /**
     * Set by compareAndSet at entry and cleared in finally, so an overlapping call returns at once
     * instead of adding a second entry.
     */
    public static final AtomicBoolean running = new AtomicBoolean();

    public static void ensureEntry(Context context, int appType, int userId, boolean isCloudPhone) {
        // Only user 0, outside a cloud phone, with appType -1 or 5 goes on.
        if (context == null
                || userId != 0
                || isCloudPhone
                || (appType != -1 && appType != 5)) {
            return;
        }
        if (!running.compareAndSet(false, true)) {
            return;
        }
        try {
            // The returns inside try still run the finally block, so the flag is always cleared.
            if (!FeatureGate.isEnabled(context)
                    || !PhoneInfoUser.isHuaweiPhone()
                    || !DualaidApkInfoUser.supportZhuoyitong(context)) {
                return;
            }
            VersionManager versionManager = VersionManager.getInstance();
            versionManager.setContext(context);
            // An existing entry is not rebuilt; only its position is fixed.
            if (hasMarketEntry(versionManager)) {
                ensureFirstPosition(context);
                return;
            }
            String marketPackageName = PackageConstants.HUAWEI_MARKET_PACKAGE;
            AppInfo appInfo = SearchGameListUtil.getDefaultAppInfo(context, marketPackageName, 0,
                    StringHandleUtil.text(20043), R.drawable.com_huawei_appmarket);
            File iconFile = new File(appInfo.getIconPath());
            // A missing or empty icon file stops the add, so no entry is made without an icon.
            if (!iconFile.isFile() || iconFile.length() == 0) {
                LogUtil.d(TAG, "ensureEntry: market icon unavailable, retry on next list read");
                return;
            }
            // The APK path is base.apk inside the package's directory. The version is given as
            // "1.0".
            AppInfo2 entry = versionManager.buildPreloadAppInfo(0,
                    AppDirUtil.getPackageDir(context, marketPackageName) + File.separator + "base.apk",
                    true,
                    appInfo.getAppName(),
                    marketPackageName,
                    "1.0",
                    1,
                    null);
            entry.iconPath = appInfo.getIconPath();
            entry.setState(0);
            versionManager.addEntry(entry, false);
            // Presence is checked again after addEntry, and the reorder runs only if the entry now
            // shows up in the list.
            boolean added = hasMarketEntry(versionManager);
            if (added) {
                ensureFirstPosition(context);
            }
            LogUtil.log(TAG, "ensureEntry: added first-space market=" + added);
        } catch (Exception e) {
            LogUtil.d(TAG, "ensureEntry: failed, retry on next list read: " + e);
        } finally {
            running.set(false);
        }
    }

    public static void ensureFirstPosition(Context context) {
        // The order key is the package name plus "_0", for user 0.
        String preferredItem = PackageConstants.HUAWEI_MARKET_PACKAGE + "_0";
        String orderString = SpM.getString(context, "app_position", "app_position_string", "");
        List<String> orderedItems = new ArrayList<>();
        orderedItems.add(preferredItem);
        if (!TextUtils.isEmpty(orderString)) {
            // The saved order is separated by semicolons. For example, "a_0;;<market>_0;b_0"
            // becomes "<market>_0;a_0;b_0": empty items and the old copy are dropped.
            for (String item : orderString.split(";")) {
                if (!TextUtils.isEmpty(item) && !TextUtils.equals(preferredItem, item)) {
                    orderedItems.add(item);
                }
            }
        }
        String newOrderString = TextUtils.join(";", orderedItems);
        // Writes only when the order changed, so repeated calls leave the preference untouched.
        if (!TextUtils.equals(orderString, newOrderString)) {
            SpM.putString(context, "app_position", "app_position_string", newOrderString);
            LogUtil.log(TAG, "ensureFirstPosition: moved market to first position");
        }
    }

    public static boolean hasMarketEntry(VersionManager versionManager) {
        // Only entries of kind 5 in the first space count as present (the list leaves removed
        // entries out).
        for (RecommendItem entry : versionManager.getAppList(false)) {
            if (TextUtils.equals(PackageConstants.HUAWEI_MARKET_PACKAGE, entry.packageName)
                    && entry.uid == 0
                    && entry.gtype == 5) {
                return true;
            }
        }
        return false;
    }
}
