/*
 * Builds the ViewClickObservable behind View.clicks; every call returns a new, unsubscribed
 * Observable.
 */
package app.normevo

import android.view.View
import androidx.annotation.CheckResult
import io.reactivex.rxjava3.core.Observable

@CheckResult
internal fun View.clicksObservable(): Observable<Unit> {
    return ViewClickObservable(this)
}
