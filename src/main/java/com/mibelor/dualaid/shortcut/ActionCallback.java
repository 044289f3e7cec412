/*
 * Hooks that let a component bind to a HelloActivity and react to its visibility, intents and
 * teardown.
 */
package com.mibelor.dualaid.shortcut;

import android.content.Intent;

public interface ActionCallback{

    void onBind(HelloActivity parent);

    void onShow();
    void onHide();
    boolean onIntent(Intent intent);
    void onReset();
    void onRelease();
}
