/*
 * An OkHttp Dns that resolves names with the system resolver and returns only the IPv4 addresses
 * when there are any. If no IPv4 address comes back, it returns the full system list unchanged,
 * IPv6 included. A single lazily built instance is shared through instance, and the lock ensures
 * that only one instance is ever built.
 */
package com.galtenor.kxqp.network.dns

import com.mibelor.dualaid.util.LogUtil

import java.net.InetAddress
import java.net.UnknownHostException

import okhttp3.Dns

/**
 * 返回ipv4
 */
class Ipv4Dns private constructor() : Dns {

    private val TAG = "Ipv4Dns"

    @Throws(UnknownHostException::class)
    override fun lookup(hostname: String): List<InetAddress> {
        var inetAddresses = Dns.SYSTEM.lookup(hostname) as MutableList<InetAddress>
        if (!inetAddresses.isNullOrEmpty()) {
            val ipv4List = mutableListOf<InetAddress>()
            for (it in inetAddresses) {
                LogUtil.logInfo(TAG, "lookup: $it")
                val hostAddress = it.hostAddress
                // An address whose text contains a colon is IPv6 and is skipped, so a result
                // holding one IPv6 and one IPv4 address yields only the IPv4 one.
                if (hostAddress.contains(":")) {
                    continue
                }
                ipv4List.add(it)
            }
            LogUtil.logInfo(TAG, "lookup: ipv4List size = ${ipv4List.size}")
            if (ipv4List.isNotEmpty()) {
                return ipv4List
            }
        }
        LogUtil.logInfo(TAG, "lookup: inetAddresses size = ${inetAddresses.size}")
        return inetAddresses
    }

    companion object {

        private val instanceHolder: Lazy<Ipv4Dns> = lazy(LazyThreadSafetyMode.SYNCHRONIZED) { Ipv4Dns() }

        val instance:Ipv4Dns by instanceHolder

    }
}
