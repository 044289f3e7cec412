package config;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Values of the server's app configuration ("ad_config" preferences, keyed as the server names
 * them), each with the default the caller gives when the server sent none.
 */
public class AdConfigUtil2 {

    public static final String PREFS = "ad_config";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static String getConfigString(Context context, String key, String def) {
        String v = prefs(context).getString(key, null);
        // An empty string counts as not sent and gives the default.
        return v == null || v.isEmpty() ? def : v;
    }

    /** How many days after the first launch app usage is reported; 0 (none sent) turns it off. */
    public static int getReportDays(Context context) {
        // Read as an int, so a value stored under this key must be an int.
        return prefs(context).getInt("usage_report_days", 0);
    }

    public static void putConfig(Context context, String key, String value) {
        // apply() writes in the background. Reads in this process see the new value at once.
        prefs(context).edit().putString(key, value).apply();
    }

    /** Whether an ad launch records the stack that started it ("launch_stack" = "1"); off when none sent. */
    public static boolean isLaunchStackEnabled(Context context) {
        // Any value other than "1" means off.
        return "1".equals(getConfigString(context, "launch_stack", "0"));
    }
}
