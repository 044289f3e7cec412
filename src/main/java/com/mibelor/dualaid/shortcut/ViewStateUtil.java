package com.mibelor.dualaid.shortcut;

import android.view.View;

/**
 * The state of an app icon that was tapped to launch: once the launch's permission step is
 * answered, the icon is shown as it was (not pressed).
 */
public class ViewStateUtil {

    /**
     * A null view is ignored, so callers need not check it first.
     */
    public static void reset(View view) {
        if (view != null) {
            view.setPressed(false);
        }
    }
}
