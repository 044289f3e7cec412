/*
 * Bundles three related objects in public fields, with no behavior.
 */
package com.mibelor.dualaid.account;

public class ComponentHolder {
    public AppInfo2 primary;
    public DeviceInfo secondary;
    public RequestExtra tertiary;
}
