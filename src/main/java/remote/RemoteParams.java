package remote;

import org.json.JSONObject;

/**
 * Extra parameters sent with remote requests; CP hands in the provider that builds them.
 */
public final class RemoteParams {
    /**
     * Static and not synchronized; the last setProvider call wins, and null clears it.
     */
    private static Provider provider;

    private RemoteParams() {
    }

    public static void setProvider(Provider value) {
        provider = value;
    }

    public interface Provider {
        JSONObject get();
    }
}
