package vi;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Counts the "open_client" and "open" key actions, so that the reports stop once a counter passes
 * its limit: ts counts every report since install, ts2 the reports of the current day.
 * Each call counts one more report and returns the new count.
 */
public class ActiveCountUtil {
    private static final String PREFS = "active_count";

    public static int getOpenClientTs(Context context) {
        return next(context, "open_client_ts");
    }

    public static int getOpenClientTs2(Context context) {
        return nextToday(context, "open_client_ts2");
    }

    public static int getOpenTs(Context context) {
        return next(context, "open_ts");
    }

    public static int getOpenTs2(Context context) {
        return nextToday(context, "open_ts2");
    }

    private static synchronized int next(Context context, String key) {
        SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        int count = sp.getInt(key, 0) + 1;
        sp.edit().putInt(key, count).apply();
        return count;
    }

    private static synchronized int nextToday(Context context, String key) {
        SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String today = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
        int count = today.equals(sp.getString(key + "_day", "")) ? sp.getInt(key, 0) + 1 : 1;
        sp.edit().putString(key + "_day", today).putInt(key, count).apply();
        return count;
    }
}
