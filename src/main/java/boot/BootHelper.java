package boot;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Counts the app's starts in the main process: the first start time and the number of starts are
 * kept in the "boot" preferences.
 */
public final class BootHelper {
    private static final String PREFS = "boot";

    private BootHelper() {
    }

    public static void init(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // Set only on the first start; later starts keep the stored time.
        if (!prefs.contains("first_boot_time")) {
            editor.putLong("first_boot_time", System.currentTimeMillis());
        }
        // Counts from 1 at the first start. Both values are written in one apply.
        editor.putInt("boot_count", prefs.getInt("boot_count", 0) + 1);
        editor.apply();
    }
}
