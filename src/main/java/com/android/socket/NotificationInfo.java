package com.android.socket;

/** A notification that the push socket delivers, as the server sends it (JSON). */
public class NotificationInfo {
    /**
     * Filled by name from the JSON. A missing id is 0 and missing strings are null.
     */
    public int id;
    public String title;
    public String desc;
    public String deeplink;
    public String clickType;

    @Override
    public String toString() {
        return "NotificationInfo{id=" + id + ", title=" + title + ", desc=" + desc + ", deeplink=" + deeplink
                + ", clickType=" + clickType + "}";
    }
}
