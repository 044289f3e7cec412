package com.android.app.cloud.data.request;

import com.google.gson.Gson;

/** Asks for a new cloud-phone token in place of the stored one. */
public class RequestRefreshToken {
    public int c_rid;
    public String c_uuid;
    public String token;

    /**
     * token is the stored token being replaced.
     */
    public RequestRefreshToken(int cloudRid, String deviceUuid, String token) {
        this.c_rid = cloudRid;
        this.c_uuid = deviceUuid;
        this.token = token;
    }

    public String toJson() {
        return new Gson().toJson(this);
    }
}
