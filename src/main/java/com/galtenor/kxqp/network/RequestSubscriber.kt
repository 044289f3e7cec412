package com.galtenor.kxqp.network

import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.Disposable

/**
 * Subscribes to a request of the network API: its answer goes to onSuccess, a failure (network,
 * parse) to onError.
 */
object RequestSubscriber {

    /**
     * Every error goes to onError, so RxJava never meets an unhandled error from this
     * subscription.
     */
    @JvmStatic
    fun <T : Any> subscribe(
        observable: Observable<T>,
        onSuccess: (T) -> Unit,
        onError: (Throwable) -> Unit
    ): Disposable = observable.subscribe({ onSuccess(it) }, { onError(it) })
}
