/*
 * Exposes clicks as a View property; each read builds a new Observable.
 */
package app.normevo

import android.view.View
import androidx.annotation.CheckResult
import io.reactivex.rxjava3.core.Observable

@get:CheckResult
val View.clicks: Observable<Unit>
    get() {
        return clicksObservable()
    }
