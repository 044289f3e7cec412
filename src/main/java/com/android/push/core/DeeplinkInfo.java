package com.android.push.core;

/**
 * A tapped push message: where it leads (deeplink; clickType "outer" opens it outside the app) and
 * what it said. Travels as JSON in the notification's intent.
 */
public class DeeplinkInfo {
    /**
     * The field names are the JSON keys that Gson fills. Missing keys leave id 0 and the strings
     * null.
     */
    private int id;
    private String title;
    private String content;
    private String deeplink;
    /**
     * Compared with "outer" to decide whether the link opens outside the app.
     */
    private String clickType;
    private String channel;
    private String pushType;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getDeeplink() {
        return deeplink;
    }

    public void setDeeplink(String deeplink) {
        this.deeplink = deeplink;
    }

    public String getClickType() {
        return clickType;
    }

    public void setClickType(String clickType) {
        this.clickType = clickType;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getPushType() {
        return pushType;
    }

    public void setPushType(String pushType) {
        this.pushType = pushType;
    }

    @Override
    public String toString() {
        // Leaves out content and pushType.
        return "DeeplinkInfo{id=" + id + ", title=" + title + ", deeplink=" + deeplink + ", clickType=" + clickType
                + ", channel=" + channel + "}";
    }
}
