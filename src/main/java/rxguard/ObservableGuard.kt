package rxguard

import android.os.Looper
import io.reactivex.rxjava3.core.Observer
import io.reactivex.rxjava3.disposables.Disposable

/** Checks that an observable of views is subscribed on the main thread. */
object ObservableGuard {

    /** True on the main thread; otherwise the observer gets an error and false is returned. */
    @JvmStatic
    fun check(observer: Observer<*>): Boolean {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            // onSubscribe must come before onError for an observer; the empty disposable has
            // nothing to cancel.
            observer.onSubscribe(Disposable.empty())
            observer.onError(
                IllegalStateException("Expected to be called on the main thread but was " + Thread.currentThread().name)
            )
            return false
        }
        return true
    }
}
