package com.mibelor.dualaid.shortcut;

import android.app.Activity;

import java.util.LinkedList;
import java.util.List;

/**
 * The stack of the cloud screens that are alive (BaseFragmentActivity adds each one in onCreate
 * and removes it in onDestroy).
 */
public class ActivityStackManager {

    private static final ActivityStackManager INSTANCE = new ActivityStackManager();

    private final List<Activity> activities = new LinkedList<>();

    public static ActivityStackManager getInstance() {
        return INSTANCE;
    }

    /**
     * Adding a screen that is already listed is ignored, so each screen appears at most once.
     */
    public synchronized void addActivity(Activity activity) {
        if (!activities.contains(activity)) {
            activities.add(activity);
        }
    }

    /**
     * Removing a screen that is not listed does nothing.
     */
    public synchronized void removeActivity(Activity activity) {
        activities.remove(activity);
    }
}
