package report;

import android.app.Application;

/**
 * Start of the launch report SDK; it is started once, when LaunchStats asks for it.
 */
public final class ReportSdk {
    private static boolean initialized;

    private ReportSdk() {
    }

    public static synchronized void init(Application application) {
        initialized = true;
    }
}
