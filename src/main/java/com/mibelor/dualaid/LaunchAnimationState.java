package com.mibelor.dualaid;

/**
 * The launch window of the main list: whether the next onStop of the list leaves the window up
 * (the onStop that a launch itself brings on) instead of dismissing it.
 */
public class LaunchAnimationState {
    /**
     * Starts false, so by default the list's onStop dismisses the window.
     */
    public static boolean keepLaunchWindow = false;
}
