package com.galtenor.kxqp.util.network

import android.content.Context
import android.net.ConnectivityManager
import com.mibelor.dualaid.swipe.GlobalConfig

/**
 * Tells whether the backup-domain service can be asked at all: only with a connected network, since
 * an unknown host without one says nothing about the domain.
 */
object NetworkChecker {

    @JvmStatic
    fun isDomainServiceAvailable(): Boolean {
        // False before the global context is set, as if offline.
        val context = GlobalConfig.getContext() ?: return false
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
        val info = manager?.activeNetworkInfo ?: return false
        return info.isConnected
    }
}
