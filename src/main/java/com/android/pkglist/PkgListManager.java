/*
 * Keeps two package records in a private SharedPreferences file. The first is a stored list of
 * package name and version pairs, which is read and rewritten as a whole through getPkgInfoList
 * and savePkgInfoList. updatePkgInfo and getPkgVersionCode build on that list. The second is a set
 * of in-memory caches filled by updatePackageInfoMap, whose name list is also persisted so
 * containsPkg can still answer when memory is empty.
 */
package com.android.pkglist;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.text.TextUtils;
import android.util.Log;

import com.android.pkglist.model.PkgInfo;
import com.mibelor.dualaid.util.log.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PkgListManager {
    private static List<PackageInfo> pkgInfoList = new ArrayList<>();
    private static SharedPreferences prefs;
    private static List<String> pkgNameList = new ArrayList<>();
    private static Map<String, PackageInfo> pkgInfoMap = new HashMap<>();
    /**
     * Time of the last replacement of pkgInfoList, also stored under cache_time.
     */
    private static long lastCacheTime = 0;

    /**
     * Created from whichever Context arrives first and reused after that.
     */
    private static SharedPreferences getPrefs(Context context) {
        if (prefs == null) {
            prefs = context.getSharedPreferences("sp_pkg_list", Context.MODE_PRIVATE);
        }
        return prefs;
    }

    /**
     * Records a version only when the package is new or changed. An unknown package (stored
     * version 0) is appended. A known one is rewritten only when both versions are positive and
     * differ. Example: if com.x is stored at 3, an incoming 5 sets the entry to 5 and saves the
     * list, while an incoming 3, 0 or -1 leaves storage untouched.
     */
    public static void updatePkgInfo(Context context, PkgInfo pkgInfo) {
        Log.d("PkgListManager", "updatePkgInfo: " + pkgInfo);
        if (context == null || pkgInfo == null) {
            return;
        }
        int oldVersion = getPkgVersionCode(context, pkgInfo.pkgName);
        if (oldVersion == 0) {
            // 未安装
            List<PkgInfo> pkgInfoList = getPkgInfoList(context);
            // Each path re-reads and parses the full stored list, changes it, and writes the whole
            // list back.
            pkgInfoList.add(pkgInfo);
            savePkgInfoList(context, pkgInfoList);
        } else if (oldVersion > 0 && pkgInfo.version > 0) {
            if (oldVersion != pkgInfo.version) {
                // 已安装，版本号不同，更新
                List<PkgInfo> pkgInfoList = getPkgInfoList(context);
                if (pkgInfoList == null || pkgInfoList.isEmpty()) {
                    return;
                }
                boolean found = false;
                for (PkgInfo info : pkgInfoList) {
                    if (info.pkgName.equals(pkgInfo.pkgName)) {
                        info.version = pkgInfo.version;
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    pkgInfoList.add(pkgInfo);
                }
                savePkgInfoList(context, pkgInfoList);
                return;
            }
        }
    }

    /**
     * Synchronized on the class so that concurrent saves run one at a time. A null or empty list
     * is ignored, so this method never clears stored data. The new array replaces the old value,
     * and apply() writes it in the background.
     */
    public synchronized static void savePkgInfoList(Context context, List<PkgInfo> pkgInfoList) {
        if (context != null && pkgInfoList != null && !pkgInfoList.isEmpty()) {
            long startTime = System.currentTimeMillis();
            JSONArray jsonArray = new JSONArray();
            for (PkgInfo info : pkgInfoList) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("pkg", info.pkgName);
                    jsonObject.put("ver", info.version);
                    jsonArray.put(jsonObject);
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("PkgListManager", "updatePkgInfoList: has exception = " + e.getMessage());
                }
            }
            getPrefs(context).edit().putString("pkgInfos", jsonArray.toString()).apply();
            LogUtil.debug("PkgListManager", "updatePkgInfoList: diffTime = " + (System.currentTimeMillis() - startTime) +
                    "ms, " + jsonArray + ", size = " + pkgInfoList.size());
        }
    }

    /**
     * Parses the stored JSON into a new modifiable list on every call. With nothing stored it
     * returns an empty list; on a parse error it returns the entries read before the error.
     */
    public static List<PkgInfo> getPkgInfoList(Context context) {
        long l = System.currentTimeMillis();
        List<PkgInfo> pkgInfoList = new CopyOnWriteArrayList<>();
        String pkgInfosString = getPrefs(context).getString("pkgInfos", "");
        if (!TextUtils.isEmpty(pkgInfosString)) {
            try {
                JSONArray jsonArray = new JSONArray(pkgInfosString);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    String pkg = jsonObject.getString("pkg");
                    int ver = jsonObject.getInt("ver");
                    PkgInfo pkgInfo = new PkgInfo(pkg, ver);
                    pkgInfoList.add(pkgInfo);
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("PkgListManager", "getPkgInfoList: has exception = " + e.getMessage());
            }
        }
        LogUtil.debug("PkgListManager", "getPkgInfoList: diffTime = " + (System.currentTimeMillis() - l) + "ms, size = " + pkgInfoList.size());
        return pkgInfoList;
    }

    /**
     * Returns the version of the first matching entry, or 0 when the package is absent, which
     * updatePkgInfo treats as not installed.
     */
    public static int getPkgVersionCode(Context context, String pkgName) {
        long l = System.currentTimeMillis();
        int versionCode = 0;
        List<PkgInfo> pkgInfoList = getPkgInfoList(context);
        for (PkgInfo pkgInfo : pkgInfoList) {
            if (pkgInfo.pkgName.equals(pkgName)) {
                versionCode = pkgInfo.version;
                break;
            }
        }
        LogUtil.debug("PkgListManager", "getPkgVersionCode: diffTime = " + (System.currentTimeMillis() - l) +
                "ms, " + pkgName + " =》 " + versionCode);
        return versionCode;
    }

    /**
     * Replaces each of the three caches only when its argument is non-null and non-empty, so a
     * null or empty argument keeps the old contents. The name list is also persisted, and
     * cache_time is written only when the PackageInfo list is replaced.
     */
    public static void updatePackageInfoMap(Context context, List<PackageInfo> packageInfoList, Map<String, PackageInfo> packageInfoMapTemp, List<String> pkgNameListTemp) {
        long startTime = System.currentTimeMillis();
        Log.d("PkgListManager", "updatePackageInfoMap: start, "
                + ((packageInfoList != null) ? packageInfoList.size() : null) + ", "
                + ((packageInfoMapTemp != null) ? packageInfoMapTemp.size() : null) + ", "
                + ((pkgNameListTemp != null) ? pkgNameListTemp.size() : null));
        // 更新pkgInfoList
        if (packageInfoList != null && !packageInfoList.isEmpty()) {
            pkgInfoList.clear();
            pkgInfoList.addAll(packageInfoList);
            lastCacheTime = System.currentTimeMillis();
            getPrefs(context).edit().putLong("cache_time", lastCacheTime).apply();
        }

        // 更新pkgInfoMap
        if (packageInfoMapTemp != null && !packageInfoMapTemp.isEmpty()) {
            pkgInfoMap.clear();
            pkgInfoMap.putAll(packageInfoMapTemp);
        }
        // 更新pkgNameList
        if (pkgNameListTemp != null && !pkgNameListTemp.isEmpty()) {
            pkgNameList.clear();
            pkgNameList.addAll(pkgNameListTemp);
            getPrefs(context).edit().putString("pkgs", new JSONArray(pkgNameListTemp).toString()).apply();
        }
        Log.d("PkgListManager", "updatePackageInfoMap: end, diff = " + (System.currentTimeMillis() - startTime));
    }

    public static boolean containsPkg(Context context, String pkgName) {
        TextUtils.isEmpty(pkgName);
        // Lookup order: the PackageInfo map when filled, then the name list, then the names
        // persisted by updatePackageInfoMap.
        if (!pkgInfoMap.isEmpty()) {
            return pkgInfoMap.containsKey(pkgName);
        }
        if (!pkgNameList.isEmpty()) {
            return pkgNameList.contains(pkgName);
        }
        // 读取SharedPreferences
        String pkgs = getPrefs(context).getString("pkgs", "");
        if (!TextUtils.isEmpty(pkgs)) {
            try {
                JSONArray jsonArray = new JSONArray(pkgs);
                for (int i = 0; i < jsonArray.length(); i++) {
                    // Loaded names stay in pkgNameList, so later calls answer from memory without
                    // reading preferences again.
                    pkgNameList.add(jsonArray.getString(i));
                }
                return pkgNameList.contains(pkgName);
            } catch (Exception e) {
                // On a malformed value the method returns false and keeps any names added before
                // the error.
                e.printStackTrace();
            }
        }
        return false;
    }
}
