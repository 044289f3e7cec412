package com.galtenor.kxqp.network.ssl;

import javax.net.ssl.SSLSocketFactory;

/** The TLS socket factory that the app's own HTTPS connections use. */
public final class SslUtil {

    private static SSLSocketFactory factory;

    private SslUtil() {
    }

    /**
     * Synchronized so that concurrent first calls create only one factory; every later call shares
     * it.
     */
    public static synchronized SSLSocketFactory getSslSocketFactory() {
        if (factory == null) {
            factory = new CompatSslSocketFactory();
        }
        return factory;
    }
}
