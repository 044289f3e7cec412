package com.mibelor.dualaid.shortcut;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Where the user came to the pay page from (entrance: push, notification, information centre)
 * and the push that led there, recorded for the order that follows.
 */
public class EntranceIdProvider {

    private static final String PREFS = "entrance_id";
    private static final EntranceIdProvider INSTANCE = new EntranceIdProvider();

    public static EntranceIdProvider getInstance() {
        return INSTANCE;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * recordIndex and setEntrance write the same "entrance" key through this method.
     */
    public void recordEntrance(Context context, int index) {
        prefs(context).edit().putInt("entrance", index).apply();
    }

    public void recordIndex(Context context, int index) {
        recordEntrance(context, index);
    }

    public void setEntrance(Context context, int entrance) {
        recordEntrance(context, entrance);
    }

    /**
     * Stored apart from the entrance. refreshId clears both.
     */
    public void setPushId(Context context, int pushId) {
        prefs(context).edit().putInt("push_id", pushId).apply();
    }

    public int getEntrance(Context context) {
        // 0 when nothing was recorded, or after refreshId.
        return prefs(context).getInt("entrance", 0);
    }

    /** A new pay flow starts: the recorded entrance and push are used up. */
    public static void refreshId(Context context) {
        // clear removes every key in the "entrance_id" file, not only entrance and push_id.
        prefs(context).edit().clear().apply();
    }
}
