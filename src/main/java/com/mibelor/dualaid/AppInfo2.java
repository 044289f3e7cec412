package com.mibelor.dualaid;

import android.graphics.drawable.Drawable;

/**
 * An app as the add lists and the icon loader see it: an installed app or an archived apk, with
 * what its icon key is made of.
 */
public class AppInfo2 {
    public String packageName;
    public String appPackageName;
    public String appId;
    public String title;
    public String path;
    public String apkPath;
    public String iconPath;
    public String version;
    public String gameKey;
    public boolean archived;
    public boolean enabled = true;
    public boolean removed;
    /** Kept in a list but not offered: no long press opens the upload dialog for it. */
    public boolean hidden;
    public int appType;
    public int configType;
    public int uid;
    public int state;
    public Drawable cachedDrawable;
    /** The letter the add list is sorted and indexed by ("#" for the rest). */
    public String sortLetters = "#";

    public String getAppPackageName() {
        return appPackageName != null ? appPackageName : packageName;
    }

    public String getTitle() {
        return title;
    }

    public String getPath() {
        return path != null ? path : apkPath;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    @Override
    public String toString() {
        return "AppInfo2{" + packageName + ", " + title + '}';
    }
}
