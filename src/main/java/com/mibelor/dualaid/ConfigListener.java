package com.mibelor.dualaid;

import android.app.Activity;

/**
 * Base of the screens that follow config changes; callers tell these screens apart with
 * instanceof (a ConfigListener screen is finished rather than asked, and installs from it count as
 * coming from a shortcut). active says whether such a screen is in front.
 */
public class ConfigListener extends Activity {
    public static boolean active;

    public static void setActive(boolean value) {
        active = value;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // True from onResume until onStop, so a paused but still visible screen still counts as
        // active.
        setActive(true);
    }

    @Override
    protected void onStop() {
        super.onStop();
        setActive(false);
    }
}
