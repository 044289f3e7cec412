/*
 * A singleton usable wherever a (Boolean) -> Unit callback is expected; each call logs the
 * availability flag before passing it to NetworkHelper.
 */
package com.galtenor.kxqp.util.network

import com.mibelor.dualaid.util.LogUtil

// Receives network availability changes and forwards them to NetworkHelper
internal object NetworkChangeCallback : (Boolean) -> Unit {
    /**
     * Function-call syntax and direct onNetworkChange calls take the same logging path.
     */
    override fun invoke(isAvailable: Boolean) {
        onNetworkChange(isAvailable)
    }

    fun onNetworkChange(isNetworkAvailable: Boolean) {
        LogUtil.log("NetworkHelper", "onNetworkChange isNetworkAvailable = ${isNetworkAvailable}")
        NetworkHelper.updateNetworkAvailable(isNetworkAvailable)
    }
}
