package com.mibelor.dualaid.interstitial;

/**
 * 主界面横幅是否被用户关掉
 */
public class BannerCloseState {
    /**
     * Volatile, so a write on one thread is seen by readers on others.
     */
    private static volatile boolean closed;

    public static void setClosed(boolean closed) {
        BannerCloseState.closed = closed;
    }
}
