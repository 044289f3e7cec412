package com.mibelor.dualaid.account;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;

import java.io.Serializable;

/**
 * One app in the clone space: its package, the user space (uid) it was cloned into, the APK
 * path, the name and icon shown on the main screen, and the flags of its install and launch.
 */
public class AppInfo implements Serializable {

    /**
     * Serializable with no explicit serialVersionUID, so changing these fields changes the stream
     * form of AppInfo objects written earlier.
     */
    private String packageName;
    private int uid;
    private int userId;
    private int index;
    private String path;
    private String appName;
    private String activityName;
    private String versionName;
    private String iconPath;
    private String iconName;
    private String channel;
    private String extra;
    /**
     * icon, iconBitmap and launchExtra are transient: after deserialization they are null and must
     * be loaded or set again.
     */
    private transient Bitmap icon;
    private transient Bitmap iconBitmap;
    private int type;
    private int appType;
    private int status;
    private boolean arm64;
    private boolean ralArm64;
    private boolean inited;
    private boolean nativeApp;
    private boolean multi;
    private boolean standby;

    /** The user renamed the app on the main screen. */
    public boolean hasCustomName;
    /** Extras handed to the clone when it is launched. */
    public transient Bundle launchExtra;
    /** 0 installed, 1 installing, 2 failed. */
    public int installStatus;
    /** How the clone was installed; -1 while unknown. */
    public int appInstallType = -1;
    /** Which copy of the package this is when an app is cloned more than once. */
    public int cloneId;

    public AppInfo() {
    }

    /**
     * All other fields keep the Java defaults (0, false, null), except appInstallType, which
     * starts at -1.
     */
    public AppInfo(String packageName, int uid) {
        this.packageName = packageName;
        this.uid = uid;
    }

    public String getPackageName() { return packageName; }
    public void setPackageName(String packageName) { this.packageName = packageName; }
    /**
     * This gives the same value as getPackageName.
     */
    public String getAppPackageName() { return packageName; }
    public int getUid() { return uid; }
    public void setUid(int uid) { this.uid = uid; }
    public int getUserId() { return userId; }
    public void setUserId(int userId) { this.userId = userId; }
    public int getIndex() { return index; }
    public void setIndex(int index) { this.index = index; }
    public String getPath() { return path; }
    public void setPath(String path) { this.path = path; }
    public String getAppName() { return appName; }
    public void setAppName(String appName) { this.appName = appName; }
    public String getActivityName() { return activityName; }
    public void setActivityName(String activityName) { this.activityName = activityName; }
    public String getVersionName() { return versionName; }
    public void setVersionName(String versionName) { this.versionName = versionName; }
    public String getIconPath() { return iconPath; }
    public void setIconPath(String iconPath) { this.iconPath = iconPath; }
    public String getIconName() { return iconName; }
    public void setIconName(String iconName) { this.iconName = iconName; }
    public String getChannel() { return channel; }
    public void setChannel(String channel) { this.channel = channel; }
    public String getExtra() { return extra; }
    public void setExtra(String extra) { this.extra = extra; }
    public Bitmap getIcon() { return icon; }
    public void setIcon(Bitmap icon) { this.icon = icon; }
    /**
     * When no separate bitmap was set this falls back to icon, which may itself be null.
     */
    public Bitmap getIconBitmap() { return iconBitmap != null ? iconBitmap : icon; }
    public void setIconBitmap(Bitmap iconBitmap) { this.iconBitmap = iconBitmap; }
    public int getType() { return type; }
    public void setType(int type) { this.type = type; }
    public int getAppType() { return appType; }
    public void setAppType(int appType) { this.appType = appType; }
    public int getStatus() { return status; }
    public void setStatus(int status) { this.status = status; }
    public boolean isArm64() { return arm64; }
    public void setArm64(boolean arm64) { this.arm64 = arm64; }
    public boolean isRalArm64() { return ralArm64; }
    public void setRalArm64(boolean ralArm64) { this.ralArm64 = ralArm64; }
    public boolean isInited() { return inited; }
    public void setInited(boolean inited) { this.inited = inited; }
    public boolean isNative() { return nativeApp; }
    public void setNative(boolean nativeApp) { this.nativeApp = nativeApp; }
    public boolean isMulti() { return multi; }
    public void setMulti(boolean multi) { this.multi = multi; }
    public boolean isStandby() { return standby; }
    public void setStandby(boolean standby) { this.standby = standby; }

    /** The name to show: the user's own name, else the installed app's label, else the package. */
    public String getLabel(Context context) {
        if (!TextUtils.isEmpty(appName)) {
            return appName;
        }
        if (context != null && packageName != null) {
            try {
                PackageManager pm = context.getPackageManager();
                ApplicationInfo ai = pm.getApplicationInfo(packageName, 0);
                return String.valueOf(ai.loadLabel(pm));
            } catch (PackageManager.NameNotFoundException ignored) {
                // not installed on the device
            }
        }
        return packageName;
    }

    @Override
    public String toString() {
        // Icons, extras and flags are left out; path and name print as "null" when unset.
        return "AppInfo{" + packageName + ", uid=" + uid + ", path=" + path + ", name=" + appName + "}";
    }
}
