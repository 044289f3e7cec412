package com.galtenor.kxqp.util;

/**
 * The names that the background service and the launcher agree on: the action by which the
 * service starts itself, the suffix of its package-named check action, the extra that marks an
 * app just enabled, and the flag file that a delayed launch removes.
 */
public class DataFileNameProvider {

    private static final DataFileNameProvider INSTANCE = new DataFileNameProvider();

    public static DataFileNameProvider getInstance() {
        return INSTANCE;
    }

    public String getSelfAction() {
        // The service and the launcher both use these strings; changing one side alone breaks the
        // match.
        return "com.galtenor.kxqp.action.self_start";
    }

    public String getSuffixAction() {
        // Appended to a package name: com.example gives com.example.action.self.check.
        return ".action.self.check";
    }

    public String getEnableExtraKey() {
        return "app_enabled";
    }

    /** Name of the flag file in the app's data directory. */
    public String getFileName() {
        return "launch_delay.flag";
    }
}
