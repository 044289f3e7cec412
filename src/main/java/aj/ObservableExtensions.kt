/*
 * Subscribes an Observable with only item and error callbacks, using ApiClient's no-op-completion
 * observer.
 */
package aj

import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.functions.Consumer

fun <T : Any> Observable<T>.subscribeWithCallbacks(
    onNext: Consumer<in T>,
    onError: Consumer<in Throwable>
) {
    subscribe(ApiClient.createLambdaObserver(onNext, onError))
}
