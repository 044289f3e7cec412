package com.mibelor.dualaid.landpage;

/**
 * The sub-channels whose installs come from an ad landing page (MainProcess preloads the ids for
 * them). No sub-channel of this build is known to have one.
 */
public final class LandPageChannels {

    private LandPageChannels() {
    }

    /**
     * Returns false for every id in this build.
     */
    public static boolean isLandPageSuppported(int subChId) {
        return false;
    }
}
