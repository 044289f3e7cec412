package com.android.zmpush

import android.app.Application

/**
 * The push module's entry: preInit installs the maker-push callback early in the process; init
 * registers with the maker's push, opens the long connection to the push server and starts
 * watching whether notifications are switched on.
 */
object PushSdk {

    /**
     * Installs the callback only; registration waits for init.
     */
    @JvmStatic
    fun preInit(app: Application) {
        ManufacturerPushTask.preInit(app)
    }

    @JvmStatic
    fun init(app: Application) {
        // Order: the maker's push registers first, then the socket opens, then the notification
        // watch starts.
        ManufacturerPushTask.init(app)
        SocketKeepAliveTask.init(app)
        NotificationPermissionTask.start(app)
    }
}
