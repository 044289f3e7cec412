package com.mibelor.dualaid.shortcut;

/**
 * An official message: its content type (1 a WeChat official account, else a web page or a plain
 * text) and how its url opens (1 outside the app, else in the app's web screen).
 */
public class OfficialPushMessage extends PushMessage {

    /**
     * Both types are 0 until set, which is the "else" case of each: not an official account, and
     * opened in the app.
     */
    private int contentType;
    private int openType;

    public int getContentType() {
        return contentType;
    }

    public void setContentType(int contentType) {
        this.contentType = contentType;
    }

    public int getOpenType() {
        return openType;
    }

    public void setOpenType(int openType) {
        this.openType = openType;
    }
}
