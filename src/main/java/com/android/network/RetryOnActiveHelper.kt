package com.android.network

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle

/**
 * Runs a failed step again the next time the app comes to the front: once started, each
 * activity resume runs the action, until the helper is paused or stopped.
 */
class RetryOnActiveHelper(context: Context, private val action: () -> Unit) {
    /**
     * The cast requires context.applicationContext to be an Application. Registering there sees
     * resumes of every activity of the app.
     */
    private val application = context.applicationContext as Application
    private var registered = false

    private val callbacks = object : Application.ActivityLifecycleCallbacks {
        override fun onActivityResumed(activity: Activity) {
            // This runs on the main thread for every resume, including moving from one activity to
            // another. The action must be cheap or hand its work off.
            action()
        }

        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
        override fun onActivityStarted(activity: Activity) {}
        override fun onActivityPaused(activity: Activity) {}
        override fun onActivityStopped(activity: Activity) {}
        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
        override fun onActivityDestroyed(activity: Activity) {}
    }

    @Synchronized
    fun start() {
        // The flag keeps callbacks from being registered twice, which would run the action twice
        // per resume.
        if (!registered) {
            application.registerActivityLifecycleCallbacks(callbacks)
            registered = true
        }
    }

    @Synchronized
    fun pause() {
        if (registered) {
            application.unregisterActivityLifecycleCallbacks(callbacks)
            registered = false
        }
    }

    /**
     * Same as pause; start() registers again after either one.
     */
    fun stop() {
        pause()
    }
}
