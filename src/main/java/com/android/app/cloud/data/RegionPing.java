package com.android.app.cloud.data;

import java.util.List;

/** The ping delays (ms) measured to each address of one region. */
public class RegionPing {
    public int regionId;
    public List<IPPing> pingList;

    public RegionPing(int regionId) {
        this.regionId = regionId;
    }

    public static class IPPing {
        public String ip;
        /**
         * One delay (ms) for each ping sent to this address.
         */
        public List<Integer> pingDelay;

        public IPPing(String ip) {
            this.ip = ip;
        }

        @Override
        public String toString() {
            return "IPPing{" + ip + ", " + pingDelay + "}";
        }
    }

    @Override
    public String toString() {
        return "RegionPing{" + regionId + ", " + pingList + "}";
    }
}
