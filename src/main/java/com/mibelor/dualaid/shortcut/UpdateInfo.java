package com.mibelor.dualaid.shortcut;

/**
 * A newer version of this app that was found: its version code and name, download url and the
 * package file once downloaded.
 */
public class UpdateInfo {

    private final int versionCode;
    private final String verName;
    private final String url;
    private final String content;
    /**
     * Null until the package file has been downloaded and its path set.
     */
    private String filePath;

    public UpdateInfo(int versionCode, String verName, String url, String content) {
        this.versionCode = versionCode;
        this.verName = verName;
        this.url = url;
        this.content = content;
    }

    public int getVersionCode() {
        return versionCode;
    }

    /**
     * Gives the same value as getVersionCode.
     */
    public int getVersion() {
        return versionCode;
    }

    public String getVerName() {
        return verName;
    }

    public String getUrl() {
        return url;
    }

    public String getContent() {
        return content;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    @Override
    public String toString() {
        // The content text is left out.
        return "UpdateInfo{versionCode=" + versionCode + ", verName=" + verName + ", url=" + url + ", file=" + filePath + "}";
    }
}
