package com.mibelor.dualaid.shortcut;

/**
 * One ad-control statistic rule: which statistic (statId) for which app (appId), its behaviour,
 * upload cycle (ms) and the time it is valid until (ms; 0 for no limit). Stored keyed by
 * "statId,appId".
 */
public class ContentItem {

    private final int appId;
    private final int statId;
    private final int behav;
    private final long uploadCycle;
    private final long validTime;

    public ContentItem(int appId, int statId, int behav, long uploadCycle, long validTime) {
        this.appId = appId;
        this.statId = statId;
        this.behav = behav;
        this.uploadCycle = uploadCycle;
        this.validTime = validTime;
    }

    public int getAppId() {
        return appId;
    }

    public int getStatId() {
        return statId;
    }

    public int getBehav() {
        return behav;
    }

    public long getUploadCycle() {
        return uploadCycle;
    }

    public long getValidTime() {
        return validTime;
    }

    /**
     * The store key is "statId,appId": the main key is the statistic and the sub key is the app.
     */
    public int getMainKey() {
        return statId;
    }

    /**
     * The second half of the key; two rules for one statistic differ here.
     */
    public int getSubKey() {
        return appId;
    }
}
