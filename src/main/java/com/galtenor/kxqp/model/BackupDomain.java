package com.galtenor.kxqp.model;

/**
 * The domain that the server names in place of one that failed.
 */
public class BackupDomain {
    public String domain;

    public String getDomain() {
        return domain;
    }
}
