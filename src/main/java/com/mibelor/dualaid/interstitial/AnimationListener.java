package com.mibelor.dualaid.interstitial;

/**
 * Start and end of the launch window's ripple animation.
 */
public interface AnimationListener {
    /**
     * Paired with onAnimationEnd for one run of the ripple.
     */
    void onAnimationStart();

    void onAnimationEnd();
}
