// Stand-in for the cloning engine's binder factory (com.yyong.virutal.api): it wraps a callback
// in a binder that the engine hands to the clone process. The engine is not to be had, so the
// binder only holds the callback and no clone ever calls it.
package com.yyong.virutal.api.binder;

import android.os.Binder;
import android.os.IBinder;

public final class b {

    private b() {
    }

    public static <T> IBinder a(T callback, Class<T> type) {
        return new Holder(callback);
    }

    private static final class Holder extends Binder {
        private final Object callback;

        Holder(Object callback) {
            this.callback = callback;
        }
    }
}
