package com.galtenor.kxqp.util;

import android.content.Context;

/** Resource ids looked up by name in the app's own package; 0 when there is none. */
public class ResourceIdUtil {

    public static int getId(Context context, String name) {
        // Looks only in this app's package and without the variant suffix; ResourceUtil2.getId is
        // the skin-aware form.
        return context.getResources().getIdentifier(name, "id", context.getPackageName());
    }

    public static int getIdOfDrawable(Context context, String name) {
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }

    public static int getIdOfString(Context context, String name) {
        return context.getResources().getIdentifier(name, "string", context.getPackageName());
    }
}
