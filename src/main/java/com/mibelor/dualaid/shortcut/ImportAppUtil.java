/*
 * Saves the display order of apps per uid and picks the uid for adding a package. saveLocalAppToSp
 * writes the list as package_uid entries joined by semicolons into shared preferences.
 * sortByAppPosition reads that string back and sorts a list to match it through
 * compareAppPosition. getNeedAddUid scans uids from 0 up to the platform maximum for the first one
 * that does not hold the package.
 */
package com.mibelor.dualaid.shortcut;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.mibelor.dualaid.PlatformSdk;
import com.mibelor.dualaid.common.SpM;
import com.mibelor.dualaid.util.LogUtil;
import com.galtenor.kxqp.ui.InitialData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class ImportAppUtil {
    public static int sDefaultPosition = -1;

    /**
     * Example: apps A with uid 0 and B with uid 2 give "A_0;B_2". Entries that are null or have an
     * empty package are skipped.
     */
    public static void saveLocalAppToSp(Context context, List<AppInfo> url) {

        //app_position,app_position_string,pkgA_1;pkgA_2;pkgB_1
        StringBuilder sb = new StringBuilder();

        for (int i = 0; i < url.size(); i++) {
            AppInfo fileDownloadStatus = url.get(i);
            if (fileDownloadStatus == null || TextUtils.isEmpty(fileDownloadStatus.getAppPackageName())) {
                continue;
            }
            sb.append(fileDownloadStatus.getAppPackageName());
            sb.append("_");
            sb.append(fileDownloadStatus.getUid());
            if (i < url.size() - 1) {
                sb.append(";");
            }
        }
        LogUtil.debug("ImportAppUtil", "saveLocalAppToSP: sb = " + sb.toString());
        SpM.putString(context, "app_position", "app_position_string", sb.toString());
    }

    /**
     * Sorts the apps by the order saved in saveLocalAppToSp.
     */
    public static void sortByAppPosition(Context context, List<AppInfo> urls) {
        if (urls == null || urls.isEmpty()) {
            return;
        }
        // Nothing saved means the list keeps its current order.
        String string = SpM.getString(context, "app_position", "app_position_string", "");

        if (TextUtils.isEmpty(string)) {
            return;
        }
        String[] arrays = string.split(";");
        List<String> strings = Arrays.asList(arrays);
        if (strings.isEmpty()) {
            return;
        }
        Collections.sort(urls, (o1, o2) -> compareAppPosition(strings, o1, o2));
    }

    /**
     * Apps found in the saved list come first, in saved order; apps missing from it follow,
     * ordered by uid. Example with "A_0;B_2": A(0) gets index 0 and B(2) index 1, so A sorts
     * first, and an unsaved C(1) goes after both. A null package on o2 puts o1 first, and a null
     * package on o1 puts o1 last.
     */
    private static int compareAppPosition(List<String> pkgInfoList, InstallTask o1, InstallTask o2) {
        String o2Pkg = o2.getAppPackageName();
        if (o2Pkg == null) return -1;
        String o1Pkg = o1.getAppPackageName();
        if (o1Pkg == null) return 1;

        int anIndex = pkgInfoList.indexOf(o1Pkg + "_" + o1.getUid());
        int bnIndex = pkgInfoList.indexOf(o2Pkg + "_" + o2.getUid());
        if(anIndex == -1 && bnIndex == -1) return o1.getUid() - o2.getUid();
        if(anIndex != -1 && bnIndex == -1) return -1;
        if(anIndex == -1 && bnIndex != -1) return 1;

        return anIndex - bnIndex;
    }

    // Returns the first uid that does not contain the package yet.
    public static int getNeedAddUid(Context context, String pkg) {
        // Returns -1 for an empty package. For each uid the list holds its downloaded apps, plus
        // the type 1 apps at uid 0; an empty list, or one without pkg, makes that uid the answer.
        // Example: maxUid 2 with pkg at uids 0 and 1 returns 2; with pkg at all three uids it
        // returns 3.
        if (TextUtils.isEmpty(pkg)) {
            return -1;
        }

        int newUid;

        int maxUid = PlatformSdk.getMaxUid(context);
        Log.d("ImportAppUtil", "getNeedAddUid: maxUid = " + maxUid);
        for (int i = 0; i <= maxUid; i++) {
            boolean hasPackage = false;
            ArrayList<AppInfo> favoriteFileDownloadStateList = InitialData.getInstance(context).getDownloadedAppsForUid(-1, i);
            if (i == 0) {
                favoriteFileDownloadStateList.addAll(InitialData.getInstance(context).getAppsByType(1));
            }
            if (favoriteFileDownloadStateList != null) {
                Log.d("ImportAppUtil", "getNeedAddUid: list size = " + favoriteFileDownloadStateList.size() + ", uid = " + i);
            }
            newUid = i;
            if (favoriteFileDownloadStateList != null && favoriteFileDownloadStateList.size() > 0) {
                for (int j = 0; j < favoriteFileDownloadStateList.size(); j++) {
                    AppInfo favoriteFileDownloadState = favoriteFileDownloadStateList.get(j);
                    if (favoriteFileDownloadState.getAppPackageName().equals(pkg)) {
                        hasPackage = true;
                        break;
                    }
                }
            } else {
                return newUid;
            }
            if (!hasPackage) {
                return newUid;
            } else if (i == maxUid) {
                return newUid + 1;
            }
        }
        // Reached only when maxUid is below 0, so the loop never runs.
        return 1;
    }
}
