package com.mibelor.dualaid;

import android.graphics.drawable.Drawable;

/**
 * An app offered on the add screens (installed or recommended), with its icon once loaded.
 */
public class AppInfo {
    public String appId;
    public String name;
    public String packageName;
    /**
     * Null until the icon is loaded, so a list may draw an item without one.
     */
    public Drawable icon;
    public int sourceType;
    public int uid;
    /** The letter the add list is sorted and indexed by ("#" for the rest). */
    public String sortLetters = "#";

    public String getPkgName() {
        return packageName;
    }

    public int getUid() {
        return uid;
    }
}
