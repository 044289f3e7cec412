package com.android.app.cloud.data.request;

import com.android.app.cloud.data.RegionPing;

import java.util.List;

/** Reports the measured pings so that the server picks the region. */
public class RequestRegionPingResult {
    /**
     * pingList holds one RegionPing per region measured.
     */
    public String c_uuid;
    public List<RegionPing> pingList;
    public String oaid;
    public String aid;
    public int c_rid;
    public String pkg;

    /**
     * The argument order differs from the field order; cloudRid comes after aid.
     */
    public RequestRegionPingResult(String deviceUuid, List<RegionPing> pingList, String oaid, String aid, int cloudRid,
                                   String pkg) {
        this.c_uuid = deviceUuid;
        this.pingList = pingList;
        this.oaid = oaid;
        this.aid = aid;
        this.c_rid = cloudRid;
        this.pkg = pkg;
    }
}
