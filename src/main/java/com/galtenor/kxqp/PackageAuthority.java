package com.galtenor.kxqp;

/**
 * The authorities of the app's own providers, made from the package the app runs as, so that the
 * same code serves whatever package name it is installed under.
 */
public class PackageAuthority {

    /** The plugin provider's authority: the package name and ".PluginProvider" (as in the manifest). */
    public static String getAuthority(String packageName) {
        // Example: package "com.x" gives "com.x.PluginProvider"; this must match the manifest's
        // authority exactly.
        return packageName + ".PluginProvider";
    }
}
