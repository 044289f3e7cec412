package com.mibelor.dualaid.account;

/** The app's own channel and package, as the bind request sends them. */
public class AppInfo2 {
    /**
     * No defaults beyond Java's: both channels start at 0 and packageName null.
     */
    public int mainChannel;
    public int subChannel;
    public String packageName;
}
