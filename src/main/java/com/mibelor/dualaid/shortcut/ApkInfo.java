package com.mibelor.dualaid.shortcut;

/**
 * The server's record of an app's apk that the long-press menu's update check compares with the
 * apk in use: its version, MD5 and where to download it, and the clone (package, space) that it
 * is to update.
 */
public class ApkInfo {
    private String packageName;
    private int uid;
    private final int versionCode;
    private final String md5;
    private final String downloadUrl;

    public ApkInfo(String packageName, int versionCode, String md5, String downloadUrl) {
        this.packageName = packageName;
        this.versionCode = versionCode;
        this.md5 = md5;
        this.downloadUrl = downloadUrl;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public String getMd5() {
        return md5;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }
}
