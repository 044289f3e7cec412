package com.galtenor.kxqp.splash.bean;

/**
 * How often interstitial, splash and banner ads may show, per entry point (main screen, app
 * launch, shortcut, home key, app switch and, for interstitials, the cached ad): the time between
 * shows, the least time after start and, for interstitials, the jump time, all in seconds.
 */
public class ParallelAdTimeBean {

    /**
     * Gson fills these public fields by name. A section the server leaves out stays null, and a
     * number it leaves out stays 0.
     */
    public InsertBean insert;
    public SplashBean splash;
    public BannerBean banner;

    public static class SplashBean {
        public int main_time;
        public int main_min;
        public int app_time;
        public int app_min;
        public int short_time;
        public int short_min;
        public int home_time;
        public int home_min;
        public int switch_time;
        public int switch_min;
    }

    /**
     * Interstitials keep every _time and _min field of the splash and add one jump time per entry
     * point, plus the three cache fields.
     */
    public static class InsertBean extends SplashBean {
        public int main_jump;
        public int app_jump;
        public int short_jump;
        public int home_jump;
        public int switch_jump;
        public int cache_time;
        public int cache_min;
        public int cache_jump;
    }

    /**
     * Gson builds this with its no-arg constructor, so pauseInterval keeps 20 when the server
     * leaves it out.
     */
    public static class BannerBean {
        /** Seconds between two banner refreshes. */
        public int pauseInterval = 20;

        public int getPauseInterval() {
            return pauseInterval;
        }
    }

    @Override
    public String toString() {
        return "ParallelAdTimeBean{insert=" + insert + ", splash=" + splash + ", banner=" + banner + "}";
    }
}
