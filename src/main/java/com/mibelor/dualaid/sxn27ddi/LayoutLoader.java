package com.mibelor.dualaid.sxn27ddi;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;

/** Inflates a layout of the app by its resource name; null when the app has no such layout. */
public class LayoutLoader {

    public static View loadLayout(Activity activity, String name) {
        // getIdentifier answers 0 when the app has no layout of that name.
        int id = activity.getResources().getIdentifier(name, "layout", activity.getPackageName());
        if (id == 0) {
            return null;
        }
        // The view is inflated without a parent, so the root's XML layout params take effect only
        // once it is added to one.
        return LayoutInflater.from(activity).inflate(id, null);
    }
}
