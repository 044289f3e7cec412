package app.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The ad JSON that a request brought, kept per ad unit until the ad is shown or cleared; an entry
 * older than its lifetime counts as gone.
 */
public class AdCache {
    private static final String PREFS = "ifly_ad_cache";
    /** How long a loaded ad may be shown: 30 minutes. */
    public static final long LIFETIME_MS = 30 * 60 * 1000L;
    /**
     * One cache per process, built from the context of the first call.
     */
    private static AdCache instance;

    private final SharedPreferences prefs;

    private AdCache(Context context) {
        // The application context is used so the singleton holds no activity.
        prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static synchronized AdCache getInstance(Context context) {
        if (instance == null) {
            instance = new AdCache(context);
        }
        return instance;
    }

    public void put(String key, String json) {
        saveAd(key, json, null, LIFETIME_MS, false);
    }

    /** Keeps the ad JSON of the unit for validMs milliseconds, with the request it came from. */
    public void saveAd(String key, String json, String requestId, long validMs, boolean s2s) {
        // Four keys per unit: the JSON, and the key with "_request", "_time" and "_valid"; apply
        // writes them in the background.
        prefs.edit().putString(key, json).putString(key + "_request", requestId)
                .putLong(key + "_time", System.currentTimeMillis()).putLong(key + "_valid", validMs).apply();
    }

    /** The ad JSON of the unit, or null when there is none or it is too old. */
    public String get(String key) {
        String json = prefs.getString(key, null);
        if (json == null) {
            return null;
        }
        // Expired when older than its own lifetime: saved at time t with 1,800,000 ms, a read at t
        // + 1,800,001 gives null. With no saved time the age counts from 0, so the entry is
        // expired.
        if (System.currentTimeMillis() - prefs.getLong(key + "_time", 0) > prefs.getLong(key + "_valid", LIFETIME_MS)) {
            // An expired entry is removed on the read that finds it.
            remove(key);
            return null;
        }
        return json;
    }

    public void remove(String key) {
        // Drops all four keys of the unit together.
        prefs.edit().remove(key).remove(key + "_request").remove(key + "_time").remove(key + "_valid").apply();
    }
}
