package com.mibelor.dualaid.shortcut;

import android.text.TextUtils;

/**
 * One app of an app list file (a {@code <glist>} record): its package, name, version, icon path
 * and flags (ApplicationInfo flags for installed apps).
 */
public class AppEntry {
    /** The package name (the glist "glib" attribute). */
    public String mNativeAddressPath;
    public String name;
    public int versionCode;
    public String versionName;
    public String iconPath;
    public int flag;

    public AppEntry(String pkg, String name, int versionCode, String versionName, String iconPath, int flag) {
        this.mNativeAddressPath = pkg;
        this.name = name;
        this.versionCode = versionCode;
        this.versionName = versionName;
        this.iconPath = iconPath;
        this.flag = flag;
    }

    /** The {@code <glist .../>} record that the app list parser reads back. */
    public static String toXml(AppEntry entry) {
        // Every text attribute goes through escape, so a quote, ampersand or angle bracket in a
        // name stays inside its attribute. A null or empty text becomes an empty attribute. The
        // ints are written as they stand.
        return "<glist glib=\"" + escape(entry.mNativeAddressPath)
                + "\" gname=\"" + escape(entry.name)
                + "\" gver=\"" + entry.versionCode
                + "\" gvname=\"" + escape(entry.versionName)
                + "\" ppath=\"" + escape(entry.iconPath)
                + "\" flag=\"" + entry.flag + "\"/>";
    }

    private static String escape(String s) {
        if (TextUtils.isEmpty(s)) {
            return "";
        }
        // & is replaced first, so the & of entities added afterwards is not escaped again: a"b
        // becomes a&quot;b, not a&amp;quot;b.
        return s.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
