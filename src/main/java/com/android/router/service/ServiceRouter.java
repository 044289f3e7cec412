package com.android.router.service;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Hands out the service that a module registered under a name; a name that no module registered
 * gives null.
 */
public class ServiceRouter {

    private static final ServiceRouter INSTANCE = new ServiceRouter();

    /**
     * Lookups need no lock. ConcurrentHashMap also throws on a null name instead of returning
     * null.
     */
    private final Map<String, Object> services = new ConcurrentHashMap<>();

    public static ServiceRouter getInstance() {
        return INSTANCE;
    }

    public <T> T getService(String name, Class<T> type) {
        Object service = services.get(name);
        // A service of another type gives null, the same as a missing one.
        return type.isInstance(service) ? type.cast(service) : null;
    }
}
