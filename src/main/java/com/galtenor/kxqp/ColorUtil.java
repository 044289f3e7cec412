package com.galtenor.kxqp;

import android.content.Context;
import android.view.View;

/**
 * Colours views from color resources.
 */
public class ColorUtil {

    /** Sets the view's background to the color resource colorId. */
    public static void setBackgroundColor(int colorId, View view, Context context) {
        // A null view or a zero resource id does nothing; context must not be null.
        if (view != null && colorId != 0) {
            view.setBackgroundColor(context.getResources().getColor(colorId));
        }
    }
}
