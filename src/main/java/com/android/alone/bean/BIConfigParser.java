package com.android.alone.bean;

/**
 * Reads the BI (analytics) part of the server config; Config holds what it read.
 */
public class BIConfigParser {

    /** The BI settings of the server config. */
    public static class Config {
        /**
         * enabled is false and reportUrl is null until the parser sets them.
         */
        public boolean enabled;
        public String reportUrl;
    }
}
