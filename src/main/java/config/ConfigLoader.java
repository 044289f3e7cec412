package config;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Opens the app's cached client configuration ("global_config" preferences) once per process, so
 * that later readers find it loaded.
 */
public final class ConfigLoader {
    private static SharedPreferences config;

    private ConfigLoader() {
    }

    public static synchronized void init(Context context) {
        if (config == null) {
            // The application context is used, so the cached preferences never hold an activity.
            config = context.getApplicationContext().getSharedPreferences("global_config", Context.MODE_PRIVATE);
            // SharedPreferences load on a background thread; getAll waits until that load has
            // finished.
            config.getAll();
        }
    }
}
