package com.mibelor.dualaid.shortcut;

/**
 * The listeners of the free-trial operations (FTI): a start and stop around each request, the
 * state before and after it, and an error named by what ran out ("ad", "free", "adVip",
 * "appLock", "multi"). The adapters let a listener take only what it needs.
 */
public class FreeStateCallbacks {

    public interface StateListener {
        void onStart();

        void onStop();

        void onStateChanged(boolean prev, boolean current);

        void onError(String tag);
    }

    /** 1: the trial was granted, 2: the call completed without it, 3: the call failed. */
    public interface OnResultListener {
        void onResult(int result);
    }

    /**
     * Every body is empty, so a subclass overrides only the callbacks it needs.
     */
    public static class StateAdapter implements StateListener {
        @Override
        public void onStart() {
        }

        @Override
        public void onStop() {
        }

        @Override
        public void onStateChanged(boolean prev, boolean current) {
        }

        @Override
        public void onError(String tag) {
        }
    }

    /** The state of a free-trial switch: its progress, toggle, visibility and a cancel. */
    public static class FlagStateAdapter extends StateAdapter {
        /**
         * These hooks aren't part of StateListener. A caller has to hold a FlagStateAdapter to
         * reach them. All of them are empty by default.
         */
        public void onProgress(boolean prev, boolean current) {
        }

        public void onToggle(boolean prev, boolean current) {
        }

        public void onVisibility(boolean prev, boolean current) {
        }

        public void onCancel() {
        }
    }
}
