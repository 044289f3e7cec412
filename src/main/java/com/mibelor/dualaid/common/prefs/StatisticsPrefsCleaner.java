/*
 * Wipes a fixed list of preference files. For each name it checks for the XML file under the app's
 * data directory, clears the contents through SharedPreferences if there are any, then deletes the
 * file.
 */
package com.mibelor.dualaid.common.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;
import java.util.Map;

/**
 * 清理 Statistics 相关的 SharedPreferences 数据
 */
public class StatisticsPrefsCleaner {

    private static final String[] statisticsPrefNames = {
            "statistics",
            "statistics_icon",
            "statistics_backup",
            "statistics_icon_backup",
            "lazy_sign",
    };

    public static void clearOldStatistics(Context context) {
        if (context == null) {
            return;
        }
        Context applicationContext = context.getApplicationContext();
        for (String prefName : statisticsPrefNames) {
            try {
                // An exception for one name is swallowed, so the loop still goes on to the
                // remaining names.
                clearStatisticsPrefs(applicationContext, prefName);
            } catch (Exception e) {
            }
        }
    }

    /**
     * 清理 SP 里面的数据和文件
     */
    private static void clearStatisticsPrefs(Context context, String prefName) {
        String dataDir = context.getApplicationInfo().dataDir;
        String path = "shared_prefs/" + prefName + ".xml";
        File file = new File(dataDir + "/" + path);
        // Missing files are skipped before getSharedPreferences is called, so no instance is
        // opened for a name that has no file.
        if (!file.exists()) {
            return;
        }
        SharedPreferences sharedPreferences
                = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        Map<String, ?> all = sharedPreferences.getAll();
        if (all != null && !all.isEmpty()) {
            // commit writes synchronously, so the clear has finished before the file is deleted
            // just below.
            sharedPreferences.edit().clear().commit();
        }
        file.delete();
    }

}
