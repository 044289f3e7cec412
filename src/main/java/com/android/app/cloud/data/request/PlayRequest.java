package com.android.app.cloud.data.request;

/**
 * The query of a videoPlay.php link: one file (full path) of a cloud space, whole (thumb 0) or as
 * its thumbnail (thumb 1).
 */
public class PlayRequest {
    public String token;
    public int c_rid;
    public String c_uuid;
    public int dirId;
    public String path;
    /**
     * 0 for the whole file, 1 for its thumbnail.
     */
    public int thumb;

    public PlayRequest(String token, int cloudRid, String deviceUuid, int dirId, String path, int thumb) {
        this.token = token;
        this.c_rid = cloudRid;
        this.c_uuid = deviceUuid;
        this.dirId = dirId;
        this.path = path;
        this.thumb = thumb;
    }
}
