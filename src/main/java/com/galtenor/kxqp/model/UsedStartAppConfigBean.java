package com.galtenor.kxqp.model;

/**
 * The start-app config (StartAppConfigBean) that the app last applied, with the version it had.
 */
public class UsedStartAppConfigBean {
    /**
     * The version the config had when it was applied.
     */
    public String version;
    public StartAppConfigBean config;
}
