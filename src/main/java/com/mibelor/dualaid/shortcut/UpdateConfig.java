/*
 * Holds the settings of one update as seven plain fields with a getter and setter each; no method
 * checks or converts values.
 */
package com.mibelor.dualaid.shortcut;

public class UpdateConfig {
    /**
     * Unset fields keep Java defaults, 0 for the numbers and null for downloadUrl and md5Hash, so
     * readers must treat those values as not given.
     */
    private int updateType;
    private String downloadUrl;
    private int minVersion;
    private int retryCount;
    private int fileSize;
    private String md5Hash;
    private int delayMillis;

    public int getUpdateType() {
        return updateType;
    }

    public void setUpdateType(int updateType) {
        this.updateType = updateType;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public int getMinVersion() {
        return minVersion;
    }

    public void setMinVersion(int minVersion) {
        this.minVersion = minVersion;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public int getFileSize() {
        return fileSize;
    }

    public void setFileSize(int fileSize) {
        this.fileSize = fileSize;
    }

    public String getMd5Hash() {
        return md5Hash;
    }

    public void setMd5Hash(String md5Hash) {
        this.md5Hash = md5Hash;
    }

    public int getDelayMillis() {
        return delayMillis;
    }

    public void setDelayMillis(int delayMillis) {
        this.delayMillis = delayMillis;
    }
}
