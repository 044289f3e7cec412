// Stand-in for the native crash-handler library (com.github.nativehandler), which can't be had
// here: the singleton accepts its set-up calls and drops them.
package com.github.nativehandler;

import android.content.Context;

public final class wla21az68jcgb {
    private static final wla21az68jcgb INSTANCE = new wla21az68jcgb();

    private wla21az68jcgb() {
    }

    public static wla21az68jcgb a() {
        return INSTANCE;
    }

    public void a(Context context) {
    }

    public void c(Context context) {
    }
}
