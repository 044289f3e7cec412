package com.mibelor.dualaid;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashSet;
import java.util.Set;

/**
 * The use-time records of the cloned apps, kept per host package until the service reports them.
 * Each record is one JSON object in the "records" string set of the "app_use_time_<pkg>" prefs.
 */
public class AppUseTimeRecorder {
    private static final String KEY_RECORDS = "records";

    private static SharedPreferences prefs(Context context, String pkg) {
        return context.getSharedPreferences("app_use_time_" + pkg, Context.MODE_PRIVATE);
    }

    /**
     * @return the stored records, or null when there are none
     */
    public static Set<JSONObject> loadRecords(Context context, String pkg) {
        // Stored as a string set, so records with identical text collapse into one.
        Set<String> stored = prefs(context, pkg).getStringSet(KEY_RECORDS, null);
        // A missing set and an empty set look the same to callers: both give null.
        if (stored == null || stored.isEmpty()) {
            return null;
        }
        Set<JSONObject> records = new HashSet<>();
        for (String value : stored) {
            try {
                records.add(new JSONObject(value));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return records;
    }

    public static void clearRecords(Context context, String pkg) {
        // apply() writes to disk later, but the records are gone from this process's prefs at
        // once.
        prefs(context, pkg).edit().remove(KEY_RECORDS).apply();
    }
}
