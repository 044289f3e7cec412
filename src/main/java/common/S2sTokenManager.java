package common;

import android.text.TextUtils;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * The server-to-server bidding tokens: each one brings one ad. A token is marked used when its
 * request brought an ad, and reset (usable again) when the request failed.
 */
public final class S2sTokenManager {
    /**
     * Synchronized, because tokens are marked and reset from whatever thread a request ends on.
     */
    private static final Set<String> USED = Collections.synchronizedSet(new HashSet<>());

    private S2sTokenManager() {
    }

    public static boolean isTokenValid(String token) {
        // An empty or null token is never valid.
        return !TextUtils.isEmpty(token) && !USED.contains(token);
    }

    public static void markTokenUsed(String token) {
        // Null is ignored, so it is never stored.
        if (token != null) {
            USED.add(token);
        }
    }

    public static void resetToken(String token) {
        if (token != null) {
            USED.remove(token);
        }
    }
}
