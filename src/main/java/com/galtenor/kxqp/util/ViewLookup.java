package com.galtenor.kxqp.util;

import android.app.Activity;
import android.view.View;

/**
 * Finds a view by id in a screen or under a view, null when either is missing.
 */
public class ViewLookup {

    public static View find(int id, Activity activity) {
        return activity == null ? null : activity.findViewById(id);
    }

    public static View findView(int id, Activity activity) {
        return find(id, activity);
    }

    public static View findViewById(int id, View parent) {
        // Id 0, what a failed name lookup gives, returns null without searching.
        return parent == null || id == 0 ? null : parent.findViewById(id);
    }
}
