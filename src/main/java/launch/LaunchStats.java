package launch;

import android.content.Context;

/**
 * Launch statistics of the cloned apps. The app gives it a {@link Callback} for the counts it keeps
 * and for the work to do when the launch configuration changes.
 */
public final class LaunchStats {
    public static final LaunchStats INSTANCE = new LaunchStats();

    private static boolean debug;
    private Callback callback;

    private LaunchStats() {
    }

    public static void setDebug(boolean value) {
        debug = value;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public interface Callback {
        void onConfigUpdated(String value);

        int getOtherAppLaunchCount(Context context);

        int getHistoryAppLaunchCount(Context context);

        void initSdk();

        int getLast3DaysAppLaunchCount(Context context);

        int getMMAppLaunchCount(Context context);
    }
}
