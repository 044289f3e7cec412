package com.lormeno.priory.config;

/** The version of the own ad library. */
public final class Version {
    /**
     * A compile-time constant, so code that uses VERSION keeps the value it was built with.
     */
    public static final String VERSION = "1.0.0";

    private Version() {
    }

    public static String getVersion() {
        return VERSION;
    }
}
