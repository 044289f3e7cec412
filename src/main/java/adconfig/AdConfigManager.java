package adconfig;

/**
 * Holds the state of the ad that is on screen: whether one is showing and who waits for the
 * splash of a launching app.
 */
public class AdConfigManager {

    private static final AdConfigManager INSTANCE = new AdConfigManager();
    /**
     * Static, so it holds for the whole process rather than for one manager.
     */
    private static boolean splashLaunch;

    /**
     * Volatile, so a change made on one thread is seen by the other threads that call isAdShowing.
     */
    private volatile boolean adShowing;
    /**
     * Holds one listener at a time; a new one replaces the old, and null clears it.
     */
    private SplashListener splashListener;

    public static AdConfigManager getInstance() {
        return INSTANCE;
    }

    /** Whether this start of the app came through the splash screen. */
    public static boolean isSplashLaunch() {
        return splashLaunch;
    }

    public boolean isAdShowing() {
        return adShowing;
    }

    public void setAdShowing(boolean showing) {
        adShowing = showing;
    }

    public SplashListener getSplashListener() {
        return splashListener;
    }

    public void setSplashListener(SplashListener listener) {
        splashListener = listener;
    }

    /** Told when the splash before an app's launch has finished. */
    public interface SplashListener {
        void onComplete();
    }
}
