package com.android.app.cloud.data;

import java.util.List;

/** A region that the server offers, with the addresses to ping. */
public class AppRegion {
    /**
     * regionId is matched against the ids the pings report.
     */
    public int regionId;
    public List<String> ipList;
}
