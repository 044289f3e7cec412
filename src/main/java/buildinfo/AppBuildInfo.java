package buildinfo;

/**
 * Facts of this build of the app that its reports send along.
 */
public final class AppBuildInfo {

    /** The app's own package name (the manifest's package). */
    public static final String packageName = "com.mibelor.dualaid";

    /**
     * Private, so the class holds only constants.
     */
    private AppBuildInfo() {
    }
}
