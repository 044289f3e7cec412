package com.mibelor.dualaid;

import android.graphics.drawable.Drawable;

import java.io.Serializable;

/**
 * An app offered for adding (from the installed apps, the hot list or the server), with its
 * download and install state. Travels in intents as the "game" extra.
 */
public class GameInfo implements Serializable {
    public String gameId;
    public String versionName;
    public String versionCode;
    public String appName;
    public String packageName;
    public int gameType;
    public int cid;
    public int state;
    public int flag;
    /**
     * A Drawable is not Serializable. It is not sent with the extra and is null in the receiver's
     * copy, where iconUrl is still there.
     */
    public transient Drawable iconDrawable;
    public String savePath;
    public String iconUrl;
    public String downloadUrl;
    public String md5;
    public int downloadProgress;
    public boolean isUpdate;
    public String size;
    public long lastUpdateTime;
    public String category;
    public int downloadStatus;
    public int sourceType;
    public boolean isSelected;
    public String channel;
    public String extra;
    public int installState;
    public String mainVersion;
    /**
     * Whatever is kept here must be Serializable, or putting this info into an intent fails.
     */
    public Object apkInfo;
    public String firstLetter;

    public GameInfo() {
    }

    /**
     * Sets identity and state only; the download and install fields keep their defaults.
     */
    public GameInfo(String gameId, String versionName, String versionCode, String appName,
                    String packageName, int gameType, int cid, int state, int flag) {
        this.gameId = gameId;
        this.versionName = versionName;
        this.versionCode = versionCode;
        this.appName = appName;
        this.packageName = packageName;
        this.gameType = gameType;
        this.cid = cid;
        this.state = state;
        this.flag = flag;
    }

    public void setFirstLetter(String firstLetter) {
        this.firstLetter = firstLetter;
    }

    public String getFirstLetter() {
        return firstLetter;
    }
}
