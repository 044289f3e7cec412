package com.android.app.screen;

/**
 * Told when the screen opens or closes (CloudFragment rebuilds its list adapter on a change).
 */
public interface ScreenChangeListener {
    void onScreenChanged(boolean isOpen);
}
