package report;

import android.app.Application;

/**
 * Start of the launch report SDK, which LaunchStats asks for once. The SDK itself is not part of
 * this build, so there is nothing to start.
 */
public final class ReportSdk {
    private ReportSdk() {
    }

    public static void init(Application application) {
    }
}
