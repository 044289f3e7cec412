package com.mibelor.dualaid.account;

/** An upload the server asks for before an app is added: where to, under which key, of which type. */
public class UploadInfo {

    private String url;
    private String key;
    private String type;
    private String packageName;

    public UploadInfo() {
    }

    /**
     * All four are Strings in the order package, url, key, type, so swapped arguments still
     * compile.
     */
    public UploadInfo(String packageName, String url, String key, String type) {
        this.packageName = packageName;
        this.url = url;
        this.key = key;
        this.type = type;
    }

    public String getUrl() { return url; }
    public String getKey() { return key; }
    public String getType() { return type; }
    public String getPackageName() { return packageName; }
}
