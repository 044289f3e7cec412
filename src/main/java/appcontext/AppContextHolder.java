package appcontext;

import android.app.Application;
import android.content.Context;

/** Holds the application for code that has no context of its own; set once at start. */
public class AppContextHolder {

    /**
     * Null until init runs; both getters return it as it is.
     */
    private static Application application;

    public static void init(Application app) {
        application = app;
    }

    public static Application getApplication() {
        return application;
    }

    /**
     * This is the application itself, not a separate Context.
     */
    public static Context getContext() {
        return application;
    }
}
