package com.android.app.cloud.config;

import com.galtenor.kxqp.util.CommonData;

/**
 * The cloud phone's server addresses, all built on the app's server setting (CommonData.SERVER,
 * from the system property dualaid.server): the cloud API, the region server used when no region
 * was stored, and the cloud player's default address.
 */
public final class CloudApiConstants {

    /** The cloud API (ends with "/"). */
    public static final String BASE_URL = CommonData.SERVER + "cloud/";

    /** The region server used while no region is stored: scheme, host and port. */
    public static final String REGION_FALLBACK_URL = CommonData.SERVER.substring(0, CommonData.SERVER.length() - 1);

    /** The host of the cloud player that a connection goes to unless the engine names another. */
    public static final String PLAYER_ADDRESS = host(CommonData.SERVER);

    private CloudApiConstants() {
    }

    public static String getBaseUrl() {
        return BASE_URL;
    }

    private static String host(String url) {
        String host = url.substring(url.indexOf("://") + 3);
        int end = host.indexOf('/');
        if (end >= 0) {
            host = host.substring(0, end);
        }
        int colon = host.indexOf(':');
        return colon >= 0 ? host.substring(0, colon) : host;
    }
}
