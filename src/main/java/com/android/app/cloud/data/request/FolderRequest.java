package com.android.app.cloud.data.request;

import com.google.gson.Gson;

/** Asks the folder server for the entries of one folder (path, "" for the root) of a cloud space. */
public class FolderRequest {
    public String token;
    public int c_rid;
    public int dirId;
    public String c_uuid;
    public String path;

    /**
     * The order is dirId then deviceUuid, the reverse of DeleteRequest and PlayRequest.
     */
    public FolderRequest(String token, int cloudRid, int dirId, String deviceUuid, String path) {
        this.token = token;
        this.c_rid = cloudRid;
        this.dirId = dirId;
        this.c_uuid = deviceUuid;
        this.path = path;
    }

    public String toJson() {
        return new Gson().toJson(this);
    }
}
