/*
 * Callback interface for a UI element's state changes: paired visibility, enabled, progress and
 * clickable flags, plus message, reset, error and success events.
 */
package com.mibelor.dualaid.account;

public interface StateListener {


    void onStatusChange(boolean indicateVisibility, boolean clickable);

    void onMessage(String msg);

    void onVisibilityChange(boolean indicateVisibility, boolean textVisibility);

    void onEnabledChange(boolean enable, boolean clickable);

    void onProgressChange(boolean checked, boolean clickable);

    void onReset();

    void onError();

    void onSuccess();

}
