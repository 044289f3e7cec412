package com.mibelor.dualaid;

/**
 * One entry of the app list that VersionManager keeps: a cloned (or to-be-cloned) app in a user
 * space. cid 0/1 are the entries shown on the main screen; state 4 marks a removed entry.
 */
public class RecommendItem {
    public String gameId;
    public String name;
    public String packageName;
    public String path;
    public int uid;
    public int cid;
    public int state;
    public int gtype;
    public boolean arm64;
    public long addTime;
    /** The icon shown for a recommended entry. */
    public android.graphics.drawable.Drawable icon;

    @Override
    public String toString() {
        // Leaves out name, path and icon; the package, uid, cid and state are enough to tell
        // entries apart in logs.
        return "RecommendItem{" + packageName + ", uid=" + uid + ", cid=" + cid + ", state=" + state + '}';
    }
}
