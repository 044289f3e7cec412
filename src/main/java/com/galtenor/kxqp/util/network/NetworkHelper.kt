package com.galtenor.kxqp.util.network

/**
 * Keeps whether the network is available, as the last change reported (available until told
 * otherwise).
 */
object NetworkHelper {

    @Volatile
    @JvmStatic
    var isNetworkAvailable: Boolean = true
        private set

    @JvmStatic
    fun updateNetworkAvailable(available: Boolean) {
        isNetworkAvailable = available
    }
}
