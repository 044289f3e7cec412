package com.android.app.cloud.data;

/** The stored address of the region server: its id, IP and port. */
public class RegionAddress {
    public int id;
    public String ip;
    public String port;

    /**
     * Both must be non-empty; port is kept as a string.
     */
    public static boolean isValid(RegionAddress address) {
        return address != null && address.ip != null && !address.ip.isEmpty() && address.port != null
                && !address.port.isEmpty();
    }
}
