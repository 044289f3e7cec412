package com.mibelor.dualaid.shortcut;

import java.io.Serializable;

/**
 * An app to install into (or launch from) a user space: package, label, user and the path of its
 * package file. AppInfo, the grid entry, is one.
 */
public class InstallTask implements Serializable {

    /**
     * Protected so that AppInfo can set these fields; the package name has no setter here.
     */
    protected String appPackageName;
    protected String appName;
    /**
     * The user space the app belongs to.
     */
    protected int uid;
    protected String path;

    public String getAppPackageName() {
        return appPackageName;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
