package com.mibelor.dualaid;

import android.graphics.drawable.Drawable;

/**
 * An app as the add lists and the icon loader see it: an installed app or an archived apk, with
 * what its icon key is made of. It is the add list's kind of DownloadTask (package, path, version,
 * index letter and source come from there), so the task helpers (AddAppSourceHelper,
 * ItemKeyComparator) take it as it is.
 */
public class AppInfo2 extends DownloadTask {
    public String appPackageName;
    public String title;
    public String apkPath;
    public String iconPath;
    public String gameKey;
    public boolean archived;
    /**
     * Starts enabled, unlike the other flags, which start false.
     */
    public boolean enabled = true;
    public boolean removed;
    /** Kept in a list but not offered: no long press opens the upload dialog for it. */
    public boolean hidden;
    public int appType;
    public int configType;
    public int uid;
    public int state;
    public Drawable cachedDrawable;

    /**
     * appPackageName is used when set; otherwise the package of the DownloadTask.
     */
    public String getAppPackageName() {
        return appPackageName != null ? appPackageName : packageName;
    }

    public String getTitle() {
        return title;
    }

    /**
     * The order is reversed here: the task's path comes before apkPath.
     */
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
        // Shows only the package and title, enough to tell items apart in logs.
        return "AppInfo2{" + packageName + ", " + title + '}';
    }
}
