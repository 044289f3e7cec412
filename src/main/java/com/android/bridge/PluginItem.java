package com.android.bridge;

/**
 * One copy of an app that the bridge can hand the intent to. type: 0 the app installed on the
 * phone, 1 a clone inside the host (hostPkg is the host), 2 a standalone mirror app (hostPkg is its
 * own package). userId is the copy's space, -1 for the phone's own app.
 */
public class PluginItem {
    public final int userId;
    public final String pkgName;
    public final String hostPkg;
    public final int type;

    public PluginItem(int userId, String pkgName, String hostPkg, int type) {
        this.userId = userId;
        this.pkgName = pkgName;
        this.hostPkg = hostPkg;
        this.type = type;
    }

    @Override
    public String toString() {
        return "PluginItem{userId=" + userId + ", pkgName=" + pkgName + ", hostPkg=" + hostPkg + ", type=" + type + "}";
    }
}
