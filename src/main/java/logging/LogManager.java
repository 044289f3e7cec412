package logging;

import android.util.Log;

/**
 * Tagged loggers over android.util.Log, filtered by the level set through {@link #init}.
 */
public final class LogManager {
    /**
     * volatile, so a config set by init on one thread is seen by loggers on others.
     */
    private static volatile ConfigDefaults config = new ConfigDefaults.ConfigBuilder().build();

    private LogManager() {
    }

    /**
     * null keeps the current config.
     */
    public static void init(ConfigDefaults defaults) {
        if (defaults != null) {
            config = defaults;
        }
    }

    public static Logger get(String tag) {
        return new Logger(tag);
    }

    public static final class Logger {
        private final String tag;

        Logger(String tag) {
            this.tag = tag;
        }

        public void info(String msg) {
            // For example, level 5 (WARN) drops info messages but keeps warnings.
            if (config.level <= Log.INFO) {
                Log.i(tag, msg);
            }
        }

        public void warn(String msg) {
            if (config.level <= Log.WARN) {
                Log.w(tag, msg);
            }
        }
    }
}
