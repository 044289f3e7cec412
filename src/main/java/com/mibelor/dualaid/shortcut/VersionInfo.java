package com.mibelor.dualaid.shortcut;

/**
 * The version check's answer as the user centre reads it.
 */
public class VersionInfo {

    private final String versionCode;
    private final String versionName;
    private final String downloadUrl;
    private final String md5;
    private final String description;
    private final String size;

    /**
     * Values are kept as given. versionCode is text, so it compares as text ("10" before "9")
     * unless it is parsed.
     */
    public VersionInfo(String versionCode, String versionName, String downloadUrl, String md5,
                       String description, String size) {
        this.versionCode = versionCode;
        this.versionName = versionName;
        this.downloadUrl = downloadUrl;
        this.md5 = md5;
        this.description = description;
        this.size = size;
    }

    public String getVersionCode() {
        return versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getMd5() {
        return md5;
    }

    public String getDescription() {
        return description;
    }

    public String getSize() {
        return size;
    }
}
