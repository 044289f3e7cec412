package com.mibelor.dualaid.account;

/** A newer version of an app's clone package offered by the server: version, key and type ("3" forced). */
public class UpgradeInfo {

    private String version;
    private String key;
    private String type;
    private String packageName;

    /**
     * With this constructor every field stays null.
     */
    public UpgradeInfo() {
    }

    public UpgradeInfo(String packageName, String version, String key, String type) {
        this.packageName = packageName;
        this.version = version;
        this.key = key;
        this.type = type;
    }

    public String getVersion() { return version; }
    public String getKey() { return key; }
    /**
     * The type is text, so compare it with "3", not with a number.
     */
    public String getType() { return type; }
    public String getPackageName() { return packageName; }

    @Override
    public String toString() {
        return "UpgradeInfo{" + packageName + ", " + version + ", " + key + ", " + type + "}";
    }
}
