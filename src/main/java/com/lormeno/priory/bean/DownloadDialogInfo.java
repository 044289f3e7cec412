package com.lormeno.priory.bean;

/** What a download dialog shows about the ad's app. */
public class DownloadDialogInfo {
    /**
     * Plain public fields with no defaults, so any of them may be null.
     */
    public String appName;
    public String appVersion;
    public String developer;
    public String permissionsUrl;
    public String privacyUrl;
    public String descriptionUrl;
    public String iconUrl;
}
