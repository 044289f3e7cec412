/*
 * Keeps, for each base domain, the domain that requests should currently go to, and asks a backup
 * service for a new one when a host cannot be resolved. A shared map in the companion holds one
 * fetcher per origin domain. The map is filled from persisted entries on the first lookup. The
 * interceptor reads getCurrentDomain to rewrite each request. On a lookup failure it calls one of
 * the two resolve methods, which block on the backup request, may swap and persist the current
 * domain, and return the domain to retry with.
 */
package com.galtenor.kxqp.network.interceptor

import android.text.TextUtils
import androidx.lifecycle.Observer
import com.mibelor.dualaid.common.SpM
import com.mibelor.dualaid.swipe.GlobalConfig
import com.mibelor.dualaid.util.LogUtil
import com.galtenor.kxqp.model.BackupServiceDomain
import com.galtenor.kxqp.network.GsonHolder
import com.galtenor.kxqp.util.network.Mock
import java.io.PrintWriter
import java.io.StringWriter
import okhttp3.HttpUrl

class DomainFetcher constructor(val originDomain: String, backupDomain: String) {
    /**
     * Volatile because getCurrentDomain reads it without a lock from request threads while the
     * synchronized resolve methods write it; an empty value means requests use originDomain.
     */
    @Volatile
    private var backupDomain: String = backupDomain

    /**
     * Synchronized per fetcher so that concurrent failures on one domain make a single backup
     * request; later callers then see that the domain has moved and return early.
     */
    @Synchronized
    fun resolveBackupDomain(
        invokedDomain: String,
        cause: Exception
    ): String {
        // NOTE: 有可能多次引用同一个过期旧域名，此时只需要返回新域名，不能继续请求
        if (!TextUtils.equals(invokedDomain, getCurrentDomain())) {
            return getCurrentDomain()
        }
        // When Mock.isBackup() is on, a fixed UnknownHostException trace is reported in place of
        // the real cause's trace.
        val e = DomainException(invokedDomain, if (Mock.isBackup()) {
            "java.net.UnknownHostException: Unable to resolve host \"api.service-host.example\": No address associated with hostname\n" +
                    "at java.net.Inet6AddressImpl.lookupHostByName(Inet6AddressImpl.java:111)\n" +
                    "at java.net.Inet6AddressImpl.lookupAllHostAddr(Inet6AddressImpl.java:90)\n" +
                    "at java.net.InetAddress.getAllByName(InetAddress.java:787)\n" +
                    "at okhttp3.q\$a\$a.a(Dns.kt:49)\n" +
                    "at okhttp3.internal.d.k.a(RouteSelector.kt:164)\n" +
                    "at okhttp3.internal.d.k.d(RouteSelector.kt:129)\n" +
                    "at okhttp3.internal.d.k.b(RouteSelector.kt:71)\n" +
                    "at okhttp3.internal.d.d.a(ExchangeFinder.kt:205)\n" +
                    "at okhttp3.internal.d.d.a(ExchangeFinder.kt:106)\n" +
                    "at okhttp3.internal.d.d.a(ExchangeFinder.kt:74)\n" +
                    "at okhttp3.internal.d.e.a(RealCall.kt:255)\n" +
                    "at okhttp3.internal.d.a.intercept(ConnectInterceptor.kt:32)\n" +
                    "at okhttp3.internal.e.g.a(RealInterceptorChain.kt:109)\n" +
                    "at okhttp3.internal.b.a.intercept(CacheInterceptor.kt:95)\n" +
                    "at okhttp3.internal.e.g.a(RealInterceptorChain.kt:109)\n" +
                    "at okhttp3.internal.e.a.intercept(BridgeInterceptor.kt:83)\n" +
                    "at okhttp3.internal.e.g.a(RealInterceptorChain.kt:109)\n" +
                    "at okhttp3.internal.e.j.intercept(RetryAndFollowUpInterceptor.kt:76)\n" +
                    "at okhttp3.internal.e.g.a(RealInterceptorChain.kt:109)\n" +
                    "at com.galtenor.kxqp.h.c.d.intercept(LogInterceptor.kt:31)\n" +
                    "at okhttp3.internal.e.g.a(RealInterceptorChain.kt:109)\n" +
                    "at com.galtenor.kxqp.h.c.c.intercept(DomainInterceptor.kt:37)\n" +
                    "at okhttp3.internal.e.g.a(RealInterceptorChain.kt:109)\n" +
                    "at com.galtenor.kxqp.h.c.b.intercept(DebugInterceptor.kt:23)\n" +
                    "at okhttp3.internal.e.g.a(RealInterceptorChain.kt:109)\n" +
                    "at com.galtenor.kxqp.h.c.a.intercept(CipherInterceptor.kt:18)\n" +
                    "at okhttp3.internal.e.g.a(RealInterceptorChain.kt:109)\n" +
                    "at okhttp3.internal.d.e.i(RealCall.kt:201)\n" +
                    "at okhttp3.internal.d.e\$a.run(RealCall.kt:517)\n" +
                    "at java.util.concurrent.ThreadPoolExecutor.runWorker(ThreadPoolExecutor.java:1162)\n" +
                    "at java.util.concurrent.ThreadPoolExecutor\$Worker.run(ThreadPoolExecutor.java:636)\n" +
                    "at java.lang.Thread.run(Thread.java:764)"
        } else stackTraceToString(cause))
        try {
            // Blocks the calling thread until the backup request finishes; any failure, including
            // a failed future, lands in the catch and falls through to returning invokedDomain.
            val responseData = GsonHolder.getNetworkApi().getBackupDomain(e).toFuture().get()
            LogUtil.d(TAG, "getBackupDomain: onSuccess: responseData = $responseData")
            if (responseData.dataOk()) {
                // A persistent answer replaces the stored domain for all later requests. A
                // non-persistent one is only returned for this retry and leaves the fetcher
                // unchanged, and an empty domain maps back to originDomain.
                return if (responseData.data.isPersistence) {
                    if (getCurrentDomain() != responseData.data.domain) {
                        updateBackupDomain(responseData.data.domain)
                        saveDomain(originDomain, responseData.data.domain)
                    }
                    getCurrentDomain()
                } else {
                    if (TextUtils.isEmpty(responseData.data.domain)) originDomain
                    else responseData.data.domain
                }
            }
        } catch (e: Exception) {
            LogUtil.d(TAG, "getBackupDomain: onError: e = $e")
        }
        // Reached when the response is not ok or the call failed; returning the same domain tells
        // the interceptor no alternative was found, so it rethrows.
        return invokedDomain
    }

    /**
     * Same early return and locking as resolveBackupDomain, but the backup service gets no error
     * report, and any non-null answer is kept as persistent.
     */
    @Synchronized
    fun resolveBackupDomainJson(invokedDomain: String): String {
        if (!TextUtils.equals(invokedDomain, getCurrentDomain())) {
            return getCurrentDomain()
        }
        try {
            val responseData: BackupServiceDomain? =
                GsonHolder.getBackupService().getBackupServiceDomains().toFuture().get()
            LogUtil.d(TAG, "getBackupDomainJson: onSuccess: responseData = $responseData")
            if (responseData != null && getCurrentDomain() != responseData.domain) {
                updateBackupDomain(responseData.domain)
                saveDomain(originDomain, responseData.domain)
            }
            // A null response leaves the domain as it was, so the interceptor sees no change and
            // rethrows.
            return getCurrentDomain()
        } catch (e: Exception) {
            LogUtil.d(TAG, "getBackupDomainJson: onError: e = $e")
            return invokedDomain
        }
    }

    /**
     * Renders the full printed trace, including causes, into a string for the error report.
     */
    fun stackTraceToString(throwable: Throwable): String {
        val sw = StringWriter()
        val pw = PrintWriter(sw)
        throwable.printStackTrace(pw)
        return sw.buffer.toString()
    }

    /**
     * Notifies the observer, if one is set, only when the value actually changes.
     */
    fun updateBackupDomain(newBackupDomain: String) {
        if (backupDomain != newBackupDomain) {
            backupDomain = newBackupDomain
            backupDomainLiveData?.onChanged(backupDomain)
        }
    }

    private var backupDomainLiveData: Observer<String>? = null

    /**
     * Fetchers created on demand start with an empty backup, so they resolve to originDomain until
     * a persistent answer arrives.
     */
    fun getCurrentDomain() = if (TextUtils.isEmpty(backupDomain)) {
        originDomain
    } else backupDomain

    companion object DomainFetcherFactory {
        const val TAG = "DomainFetcher"
        /**
         * Keyed by origin domain; guarded by both the companion lock and its own monitor.
         */
        private val fetchers: MutableMap<String, DomainFetcher> = HashMap()

        @JvmStatic
        fun shouldBypass(url: HttpUrl): Boolean {
            // Returns false for every URL, so the interceptor processes each request.
            return false
        }

        @JvmStatic
        @Synchronized
        fun getDomainFetcher(originDomain: String): DomainFetcher {
            // The first call loads persisted entries before any lookup, so a stored backup domain
            // is never shadowed by a fresh empty fetcher; later calls reuse or create one fetcher
            // per origin.
            return synchronized(fetchers) {
                if (!isInitialized) {
                    loadDomains()
                    isInitialized = true
                }
                fetchers[originDomain] ?: DomainFetcher(originDomain, "").also {
                    fetchers[originDomain] = it
                }
            }
        }

        @JvmStatic
        fun getDomainFetcherForUrl(url: HttpUrl): DomainFetcher {
            var originDomain = url.host
            // Drops the first host label, so api.example.com becomes example.com; for a host with
            // no dot, indexOf gives -1 and substring(0) keeps the whole host.
            originDomain = originDomain.substring(originDomain.indexOf('.') + 1)
            LogUtil.d(TAG, "getDomainFetcher: originDomain = $originDomain")
            return getDomainFetcher(originDomain)
        }

        private var isInitialized = false

        private fun loadDomains() {
            val sp = SpM.getSharedPreferences(GlobalConfig.getContext(), "domain_fetcher")
            if (sp != null) {
                val map = sp.all
                for (key in map.keys) {
                    // Values are written as strings by saveDomain, so toString yields the stored
                    // domain.
                    val backupDomain = map[key].toString()
                    fetchers[key] = DomainFetcher(key, backupDomain)
                }
            }
        }

        private fun saveDomain(originDomain: String, backupDomain: String) {
            // An empty backup or one equal to the origin removes the entry, so the next load
            // starts that fetcher back on originDomain.
            if (!TextUtils.isEmpty(backupDomain) && originDomain != backupDomain) {
                SpM.putString(GlobalConfig.getContext(), "domain_fetcher", originDomain, backupDomain)
            } else {
                SpM.remove(GlobalConfig.getContext(), "domain_fetcher", originDomain)
            }
        }
    }
}
