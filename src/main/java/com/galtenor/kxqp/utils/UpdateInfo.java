package com.galtenor.kxqp.utils;

/**
 * The newest version that the update server names: its code and name, where its APK is, the
 * APK's MD5 and size, whether to ask the user (showDialog) and what is new (content).
 */
public class UpdateInfo {

    /**
     * Every field stays as the server's text. versionCode must be parsed before it is compared
     * with the app's int code.
     */
    private String versionCode;
    private String versionName;
    private String url;
    private String md5;
    private String size;
    private String showDialog;
    private String content;

    /**
     * From ResponseParser, a field missing in the answer arrives as an empty string, not null.
     */
    public UpdateInfo(String versionCode, String versionName, String url, String md5, String size,
                      String showDialog, String content) {
        this.versionCode = versionCode;
        this.versionName = versionName;
        this.url = url;
        this.md5 = md5;
        this.size = size;
        this.showDialog = showDialog;
        this.content = content;
    }

    public String getVersionCode() {
        return versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public String getUrl() {
        return url;
    }

    public String getMd5() {
        return md5;
    }

    public String getSize() {
        return size;
    }

    public String getShowDialog() {
        return showDialog;
    }

    public String getContent() {
        return content;
    }
}
