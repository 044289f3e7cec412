package com.android.app.cloud.data.request;

import java.util.List;

/** Asks the folder server to delete entries (full paths) of a cloud space. */
public class DeleteRequest {
    public String token;
    public int c_rid;
    public String c_uuid;
    public int dirId;
    public List<String> paths;

    /**
     * The argument order is token, cloudRid, deviceUuid, dirId. FolderRequest puts dirId before
     * deviceUuid.
     */
    public DeleteRequest(String token, int cloudRid, String deviceUuid, int dirId, List<String> paths) {
        this.token = token;
        this.c_rid = cloudRid;
        this.c_uuid = deviceUuid;
        this.dirId = dirId;
        this.paths = paths;
    }
}
