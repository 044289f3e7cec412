package com.galtenor.kxqp.utils;

/**
 * Counts the users of a service, so that it stops itself when the last one is gone.
 */
public interface ClientListener {
    /**
     * Each attach is matched by one detach of the same client.
     */
    void onClientAttached(Object client);

    void onClientDetached(Object client);
}
