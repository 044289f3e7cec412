package com.android.app.cloud.data;

import com.google.gson.Gson;

import java.util.List;

/** The region (server group) that the user's cloud phone runs in, with the address that answered the ping best. */
public class Region {
    public int regionId;
    public String pingIP;
    public List<String> ipList;
    public int ping_avg;

    /**
     * regionId must be above 0 and pingIP must not be empty; ipList is not checked.
     */
    public static boolean isValid(Region region) {
        return region != null && region.regionId > 0 && region.pingIP != null && !region.pingIP.isEmpty();
    }

    /**
     * Field names become the JSON keys.
     */
    public String toJson() {
        return new Gson().toJson(this);
    }

    @Override
    public String toString() {
        return "Region{regionId=" + regionId + ", pingIP=" + pingIP + ", ping_avg=" + ping_avg + "}";
    }
}
