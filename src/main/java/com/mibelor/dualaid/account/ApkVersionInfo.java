package com.mibelor.dualaid.account;

import java.io.Serializable;

/** A helper APK offered by the server: package, version, download address and checksum. */
public class ApkVersionInfo implements Serializable {

    /**
     * Plain Serializable holder with no explicit serialVersionUID. Adding or changing fields
     * changes the stream form, so instances written before may no longer read back.
     */
    private String packageName;
    private int versionCode;
    private String downloadUrl;
    private String md5;
    private int uid;

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }
}
