package launch;

import android.content.Context;

import com.android.nuser.NUserHelper;
import com.mibelor.dualaid.swipe.BaseGlobalConfig;

/**
 * Launch statistics of the cloned apps. The app gives it a {@link Callback} for the counts it keeps
 * and for the work to do when the launch configuration changes. The start's calls to it stand where
 * MainProcess calls NUserHelper: the user-id check (NUserHelper) runs behind it, and its answers
 * reach the callback (a first id: onConfigUpdated; the id ready: initSdk, which starts push).
 */
public final class LaunchStats {
    /**
     * The one instance, shared by the whole process.
     */
    public static final LaunchStats INSTANCE = new LaunchStats();

    private static boolean debug;
    private Callback callback;

    private LaunchStats() {
    }

    /**
     * Besides storing the flag, this starts the user-id check. It takes the application from
     * BaseGlobalConfig.
     */
    public static void setDebug(boolean value) {
        debug = value;
        // MainProcess starts the user-id check at this point of the start.
        NUserHelper.init(BaseGlobalConfig.getApplication());
    }

    /**
     * Each call replaces NUserHelper's listener, so only the latest callback hears its answers.
     */
    public void setCallback(Callback callback) {
        this.callback = callback;
        NUserHelper.INSTANCE.setListener(new NUserHelper.NUserListener() {
            @Override
            public void onNuserIdChanged(String nuserId) {
                callback.onConfigUpdated(nuserId);
            }

            @Override
            public void onNuserReady() {
                callback.initSdk();
            }
        });
    }

    /**
     * The count methods take a context to read the counts the app keeps.
     */
    public interface Callback {
        void onConfigUpdated(String value);

        int getOtherAppLaunchCount(Context context);

        int getHistoryAppLaunchCount(Context context);

        void initSdk();

        int getLast3DaysAppLaunchCount(Context context);

        int getMMAppLaunchCount(Context context);
    }
}
