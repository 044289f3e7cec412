package launchfilter;

/**
 * Activities that {@link com.android.app.content.monitor.ActivityLaunchMonitor} never counts as ad
 * launches: the app's own screens, which an ad's close or skip callback opens from inside the ad
 * SDK's code.
 */
public final class LaunchFilter {

    /**
     * Full class names. A screen that is renamed or moved must be changed here, or its launches
     * count as ad launches.
     */
    public static final String[] EXCLUDED_CLASSES = new String[]{
            "com.mibelor.dualaid.shortcut.HelloActivity",
            "com.mibelor.dualaid.ui.MainActivity",
    };

    private LaunchFilter() {
    }
}
