package com.mibelor.dualaid.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One statistics record: its type, time, status, name and whether it counts as valid. A record
 * marked forbid is not sent.
 */
public class StatisticBean {
    /**
     * A null name leaves the "name" key out, because JSONObject.put with null removes it.
     */
    public String name;
    public boolean forbid;
    private int type;
    private long time;
    private int status;
    private int valid;

    public void setType(int type) {
        this.type = type;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setValid(int valid) {
        this.valid = valid;
    }

    /**
     * toJson does not carry forbid, so whoever sends must check it.
     */
    public boolean isForbid() {
        return forbid;
    }

    public JSONObject toJson() throws JSONException {
        return new JSONObject()
                .put("name", name)
                .put("type", type)
                .put("time", time)
                .put("status", status)
                .put("valid", valid);
    }
}
