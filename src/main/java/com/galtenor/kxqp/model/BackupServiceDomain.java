package com.galtenor.kxqp.model;

/**
 * The domain of the backup service, which names the app's current domain.
 */
public class BackupServiceDomain {
    /**
     * The current domain as the backup service names it; null until set.
     */
    public String domain;

    public String getDomain() {
        return domain;
    }
}
