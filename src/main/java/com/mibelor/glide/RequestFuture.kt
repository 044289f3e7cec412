package com.mibelor.glide

import java.util.concurrent.TimeUnit

/**
 * A submitted image load whose result can be waited for; null when the load gave nothing.
 */
interface RequestFuture<T> : RequestHandle {
    /**
     * Blocks until the load has ended; no time limit applies here.
     */
    fun get(): T?

    fun get(timeout: Long, unit: TimeUnit): T?
}
