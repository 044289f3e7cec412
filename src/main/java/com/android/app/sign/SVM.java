/*
 * Checks an installed package's signature through native code and caches the outcome per package
 * name, tied to the APK path so that a changed path forces a fresh check. A lookup tries, in
 * order, a static in-memory map shared by all instances, then the JSON map stored in
 * SharedPreferences under "signature_cache", and only then the native b. Each constructor call
 * merges the stored map into the static map. verifySignature adds entries only when serverValue is
 * 1 or 4; any other value is checked again on every call.
 */
package com.android.app.sign;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.text.TextUtils;
import android.util.Log;

import com.mibelor.dualaid.apk.hash.ApkHashUtil;
import com.mibelor.dualaid.util.LogUtil;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SVM {

    /**
     * Because it is static, entries outlive each SVM instance. ConcurrentHashMap lets calls on
     * different threads read and write it at the same time.
     */
    private static final ConcurrentHashMap<String, CacheEntry> CACHE = new ConcurrentHashMap<>();
    private final Gson gson = new Gson();

    private final Context context;
    private final SVS signatureStore;
    private final SharedPreferences prefs;

    private static class CacheEntry {
        /**
         * SerializedName fixes the JSON property names in the stored map, so renaming a field does
         * not break stored entries.
         */
        @SerializedName("apkPath")
        String apkPath;
        @SerializedName("signatureHash")
        String signatureHash;
        @SerializedName("apkMD5")
        String apkMD5;
        @SerializedName("result")
        boolean result;
        @SerializedName("serverValue")
        int serverValue;

        CacheEntry(String apkPath, String sigHash, String md5, boolean result, int serverValue) {
            this.apkPath = apkPath;
            this.signatureHash = sigHash;
            this.apkMD5 = md5;
            this.result = result;
            this.serverValue = serverValue;
        }

        @Override
        public String toString() {
            return apkPath + ", " + signatureHash + ", " + result + ", " + serverValue;
        }
    }

    public SVM(Context context) {
        this.context = context;
        this.signatureStore = new SVS();
        this.prefs = context.getSharedPreferences("SVCache", Context.MODE_PRIVATE);
        loadPersistentCache();
    }

    /**
     * An empty name, or a package that cannot be found, gives serverValue -2 with passed false. A
     * null packageInfo is first looked up with GET_SIGNATURES, and a lookup failure is only
     * logged.
     */
    public SVS.SignVerifyResult verifySignature(String pkgName, PackageInfo packageInfo) {
        if (TextUtils.isEmpty(pkgName)) {
            return new SVS.SignVerifyResult(-2, false);
        }

        if (packageInfo == null) {
            try {
                packageInfo = context.getPackageManager().getPackageInfo(pkgName, PackageManager.GET_SIGNATURES);
            } catch (Exception e) {
                LogUtil.c("SVM", "verifySignature: " + e.getMessage());
            }
        }
        if (packageInfo == null) {
            LogUtil.c("SVM", "verifySignature: packageInfo is null");
            return new SVS.SignVerifyResult(-2, false);
        }
        // sourceDir is the validity key: a cached entry is reused only if its stored path equals
        // this one.
        String apkPath = packageInfo.applicationInfo.sourceDir;

        // 1. 内存缓存查找
        if (CACHE.containsKey(pkgName)) {
            CacheEntry entry = CACHE.get(pkgName);
            c("verifySignature: entry = " + entry);
            // An entry with no path or a different path falls through to the stored map instead of
            // returning.
            if (entry != null && !TextUtils.isEmpty(entry.apkPath)) {
                if (entry.apkPath.equals(apkPath)) {
                    c("verifySignature: memory = " + entry);
                    return new SVS.SignVerifyResult(entry.serverValue, entry.result);
                }
            }
        }

        // 2. 持久化存储查找
        CacheEntry persistentEntry = loadCacheEntry(pkgName);
        c("verifySignature: persistentEntry = " + persistentEntry);
        if (persistentEntry != null && !TextUtils.isEmpty(persistentEntry.apkPath)) {
            if (persistentEntry.apkPath.equals(apkPath)) {
                // A stored hit is copied into memory so the next call for this package skips the
                // JSON parse.
                CACHE.put(pkgName, persistentEntry);
                c("verifySignature: sp = " + persistentEntry);
                return new SVS.SignVerifyResult(persistentEntry.serverValue, persistentEntry.result);
            }
        }

        // 3. 校验签名
        SVS.SignVerifyResult result = b(pkgName, packageInfo);
        // 4. 更新缓存
        if (result.serverValue == 1) {
            // 记录签名hash
            String signatureHash = c(pkgName, packageInfo);
            // For serverValue 1, the return value of c goes into the signature-hash slot and the
            // MD5 stays null.
            CacheEntry newEntry = new CacheEntry(apkPath, signatureHash, null, result.passed, result.serverValue);
            CACHE.put(pkgName, newEntry);
            a(pkgName, newEntry);
        } else if (result.serverValue == 4) {
            // 记录apk的md5
            try {
                // The MD5 covers the whole APK file at sourceDir. An IOException is rethrown
                // unchecked, so it reaches the caller in place of a result.
                String apkMD5 = ApkHashUtil.computeMd5(new File(packageInfo.applicationInfo.sourceDir));
                CacheEntry newEntry = new CacheEntry(apkPath, null, apkMD5, result.passed, result.serverValue);
                CACHE.put(pkgName, newEntry);
                a(pkgName, newEntry);
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
        c("verifySignature: " + result);
        return result;
    }

    private void loadPersistentCache() {
        String json = prefs.getString("signature_cache", "");
        if (!json.isEmpty()) {
            try {
                c("loadPersistentCache: " + json);
                Type type = new TypeToken<Map<String, CacheEntry>>(){}.getType();
                Map<String, CacheEntry> persistentData = gson.fromJson(json, type);
                // putAll overwrites in-memory entries with the stored ones for the same package. A
                // parse failure removes the stored key.
                CACHE.putAll(persistentData);
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.c("SVM", "loadPersistentCache: error = " + e.getMessage());
                prefs.edit().remove("signature_cache").apply();
            }
        }
    }

    /**
     * Parses the whole stored map on every call and returns this package's entry or null. On a
     * parse failure it passes the name to a and returns null.
     */
    private CacheEntry loadCacheEntry(String pkgName) {
        String json = prefs.getString("signature_cache", "");
        if (!json.isEmpty()) {
            try {
                c("loadCacheEntry: " + json);
                Type type = new TypeToken<Map<String, CacheEntry>>(){}.getType();
                Map<String, CacheEntry> persistentData = gson.fromJson(json, type);
                return persistentData.get(pkgName);
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("SVM", "loadCacheEntry: error = " + e.getMessage());
                a(pkgName);
            }
        }
        return null;
    }

    public native void a(String pkgName);

    private native void a(String pkgName, CacheEntry entry);

    private native SVS.SignVerifyResult b(String pkgName, PackageInfo packageInfo);

    private native String c(String pkgName, PackageInfo packageInfo);

    private native String a(Signature sig);

    private native String a(byte[] bytes);

    private static native void c(String message);

}
