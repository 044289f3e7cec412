package com.mibelor.dualaid.shortcut;

/** The time of the last shortcut start check, so that a second resume within a second is skipped. */
public class LastTimeStore {
    private static final LastTimeStore INSTANCE = new LastTimeStore();
    /**
     * Volatile, so that a time set on one thread is read on others; 0 until first set.
     */
    private volatile long lastTime;

    public static LastTimeStore getInstance() {
        return INSTANCE;
    }

    public long getLastTime() {
        return lastTime;
    }

    public void setLastTime(long lastTime) {
        this.lastTime = lastTime;
    }
}
