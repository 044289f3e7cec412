package com.android.app.plugin;

import java.util.Map;

/**
 * Passes the events that a plugin (a cloned app's module) raises to the listener that is set.
 */
public class IMObserver {

    /** Gets each event with its parameters. */
    public interface Listener {
        void onEvent(String event, Map params);
    }

    private Listener listener;

    public void setMLisenter(Listener listener) {
        this.listener = listener;
    }

    /** Hands an event to the listener, if one is set. */
    public void notifyEvent(String event, Map params) {
        if (listener != null) {
            listener.onEvent(event, params);
        }
    }
}
