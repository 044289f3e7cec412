package com.mibelor.dualaid.account;

/** The phone's values that the bind request sends. */
public class DeviceInfo {
    public String androidId;
    public String androidVersion;
    /**
     * Only sdkVersion is a number; the other values travel as strings.
     */
    public int sdkVersion;
    public String model;
    public String screenSize;
    public String netType;
    public String memTotal;
}
