package vip;

import android.app.Application;
import android.view.LayoutInflater;

/**
 * Warms up view creation for the render views that the ad screens show: create() builds the
 * application's layout inflater once, off the screen that needs it.
 */
public final class RenderViewFactory {
    private final Application application;
    private final int type;

    public RenderViewFactory(Application application, int type) {
        this.application = application;
        this.type = type;
    }

    public void create() {
        LayoutInflater.from(application);
    }
}
