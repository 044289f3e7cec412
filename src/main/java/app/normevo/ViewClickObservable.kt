/*
 * Turns clicks on one View into an Observable that emits Unit per click. A subscription installs a
 * listener that is also the subscription's Disposable, and disposing it removes the listener on
 * the main thread.
 */
package app.normevo

import android.view.View
import io.reactivex.rxjava3.android.MainThreadDisposable
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Observer
import rxguard.ObservableGuard

internal class ViewClickObservable(
        private val view: View
) : Observable<Unit>() {

    override fun subscribeActual(observer: Observer<in Unit>) {
        // When the guard returns false, nothing is subscribed and no listener is set.
        if (!ObservableGuard.check(observer)){
            return
        }

        val listener = ClickListenerDisposable(view, observer)
        // onSubscribe runs before the listener is set, so the observer holds the Disposable before
        // any click arrives; setting a listener replaces the view's previous one, so only the
        // latest subscriber receives clicks.
        observer.onSubscribe(listener)
        view.setOnClickListener(listener)
    }

    class ClickListenerDisposable(
            private val view: View,
            private val observer: Observer<in Unit>
    ) : MainThreadDisposable(), View.OnClickListener {
        override fun onClick(v: View) {
            // Drops clicks delivered after disposal but before the listener is cleared.
            if (!isDisposed) {
                observer.onNext(Unit)
            }
        }

        override fun onDispose() {
            view.setOnClickListener(null)
        }
    }
}
