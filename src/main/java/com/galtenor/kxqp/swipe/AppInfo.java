package com.galtenor.kxqp.swipe;

/**
 * An installed app as the first-start list keeps it: its package, name, version, saved icon and
 * ApplicationInfo flags.
 */
public class AppInfo {
    public String packageName;
    public String label;
    public int versionCode;
    public String versionName;
    public String iconPath;
    /**
     * These are the raw ApplicationInfo.flags bits, tested with masks such as
     * ApplicationInfo.FLAG_SYSTEM.
     */
    public int flags;

    public AppInfo(String packageName, String label, int versionCode, String versionName, String iconPath, int flags) {
        this.packageName = packageName;
        this.label = label;
        this.versionCode = versionCode;
        this.versionName = versionName;
        this.iconPath = iconPath;
        this.flags = flags;
    }
}
