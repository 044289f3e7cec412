package com.mibelor.glide

/**
 * A started image load: it can be cancelled and asked whether it ended.
 */
interface RequestHandle {
    /**
     * As with Future: says whether a load already running may be interrupted.
     */
    fun cancel(mayInterruptIfRunning: Boolean): Boolean

    fun isCancelled(): Boolean

    fun isDone(): Boolean
}
