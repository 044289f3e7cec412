package logging;

/**
 * Logging settings handed to {@link LogManager#init}: the lowest android.util.Log priority that
 * is written (4 is Log.INFO).
 */
public final class ConfigDefaults {
    /**
     * A message is written when its Log priority is at least this.
     */
    public final int level;

    private ConfigDefaults(int level) {
        this.level = level;
    }

    public static class ConfigBuilder {
        /**
         * VERBOSE is the lowest priority, so everything is written until a level is set.
         */
        private int level = android.util.Log.VERBOSE;

        public ConfigBuilder setLevel(int level) {
            this.level = level;
            return this;
        }

        public ConfigDefaults build() {
            return new ConfigDefaults(level);
        }
    }
}
