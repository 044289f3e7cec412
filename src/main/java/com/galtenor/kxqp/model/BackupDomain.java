package com.galtenor.kxqp.model;

/**
 * The domain that the server names in place of one that failed.
 */
public class BackupDomain {
    public String domain;
    /** Whether the domain replaces the failed one from now on, or serves one retry only. */
    public boolean persistence;

    /**
     * Returns the field as it stands, so it may be null.
     */
    public String getDomain() {
        return domain;
    }

    public boolean isPersistence() {
        return persistence;
    }
}
