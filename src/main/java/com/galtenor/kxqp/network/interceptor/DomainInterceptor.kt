/*
 * Sends each request to the domain its fetcher currently names. When the host cannot be resolved,
 * it asks the fetcher for another domain and retries once. The fetcher is keyed by the full host
 * for backup-service calls and by the host minus its first label for all others. The failure path
 * calls the matching resolve method and replays the request only if a different domain comes back.
 */
package com.galtenor.kxqp.network.interceptor

import android.text.TextUtils
import android.util.Log
import com.mibelor.dualaid.util.LogUtil
import com.galtenor.kxqp.util.network.Mock
import com.galtenor.kxqp.util.network.NetworkChecker
import java.net.UnknownHostException
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

class DomainInterceptor private constructor(): Interceptor {
    companion object {
        const val TAG = "DomainInterceptor"
        val instance by lazy { DomainInterceptor() }
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        if (DomainFetcher.shouldBypass(chain.request().url)) return chain.proceed(chain.request())

        var httpReq: Request = chain.request()
        val url = httpReq.url.toString()

        LogUtil.d(TAG, "intercept: url = $url")
        val isBackupDomainUrl = url.startsWith("https://backup-domain.example/backup/domain/v1")
        LogUtil.d(TAG, "intercept: isBackupDomainUrl = $isBackupDomainUrl")

        val domainFetcher = if (isBackupDomainUrl) {
            DomainFetcher.getDomainFetcher(httpReq.url.host)
        } else {
            DomainFetcher.getDomainFetcherForUrl(httpReq.url)
        }
        val originDomain = domainFetcher.originDomain
        val backupDomain = domainFetcher.getCurrentDomain()
        LogUtil.d(TAG, "intercept: backupDomain: $backupDomain , originDomain = $originDomain")
        if (!TextUtils.equals(originDomain, backupDomain)) {
            LogUtil.d(TAG, "intercept: found backupDomain: $backupDomain for $originDomain")
            httpReq = httpReq.newBuilder()
                .url(httpReq.url.toString().replace(originDomain, backupDomain))
                .build()
        }

        try {
            Log.d(
                TAG,
                "intercept: Mock.isBackup() = ${Mock.isBackup()} , Mock.isBackupTwo() = ${Mock.isBackupTwo()}"
            )
            val equals1 = TextUtils.equals(backupDomain, "backup-one.example")
            val equals2 = TextUtils.equals(backupDomain, "backup-two.example")
            Log.d(
                TAG,
                "intercept: equals1 = ${equals1} , equals2 = ${equals2} , isBackupDomainUrl = ${isBackupDomainUrl}"
            )
            // && binds tighter than ||: fails on either listed backup host under isBackup, or on
            // a backup-service request under isBackupTwo.
            if (Mock.isBackup() && (equals1 || equals2) || Mock.isBackupTwo() && isBackupDomainUrl) {
                // Lets the failover path below run without a real DNS failure.
                throw UnknownHostException("Test UnknownHostException")
            }

            return chain.proceed(httpReq)
        } catch (e: UnknownHostException) {
            // Only UnknownHostException leads to failover; other IO errors propagate unchanged.
            LogUtil.e(TAG, "intercept: e = $e")
            // With the domain service unreachable no backup can be fetched, so the original
            // failure is reported.
            if (!NetworkChecker.isDomainServiceAvailable()) throw e
            val newBackupDomain = if (isBackupDomainUrl) {
                domainFetcher.resolveBackupDomainJson(backupDomain)
            } else {
                domainFetcher.resolveBackupDomain(backupDomain, e)
            }
            // backupDomain here is the domain just tried, which may equal originDomain; the retry
            // happens once, and its own failure propagates out of this catch.
            if (!TextUtils.equals(backupDomain, newBackupDomain)) {
                LogUtil.d(TAG, "intercept: occur error and found newBackupDomain: $newBackupDomain for $backupDomain")
                httpReq = httpReq.newBuilder()
                    .url(httpReq.url.toString().replace(backupDomain, newBackupDomain))
                    .build()
                return chain.proceed(httpReq)
            }
            throw e
        }
    }
}
