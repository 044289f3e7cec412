package com.galtenor.kxqp.util.network;

import org.json.JSONObject;

/**
 * The common header (device, app version, channel ...) that requests to the app's servers carry.
 * The process start sets how it is built; each request asks for it anew.
 */
public class NetworkHeaderProvider {

    /** Builds the header. */
    public interface Provider {
        JSONObject getHeader();
    }

    private static final NetworkHeaderProvider INSTANCE = new NetworkHeaderProvider();
    /**
     * volatile so request threads see the provider set at process start without locking.
     */
    private static volatile Provider provider;

    public static NetworkHeaderProvider getInstance() {
        return INSTANCE;
    }

    public static void setProvider(Provider headerProvider) {
        provider = headerProvider;
    }

    /** The header as the provider builds it now; empty before the provider is set. */
    public JSONObject getHeader() {
        Provider current = provider;
        JSONObject header = current == null ? null : current.getHeader();
        // Callers always get a JSONObject: an unset provider or a null header gives a new empty
        // object on each call.
        return header == null ? new JSONObject() : header;
    }
}
