/*
 * Bridges a ValueObservable into LiveData: the constructor registers an observer on the source,
 * and each value the source reports is set or posted here, so lifecycle-aware observers receive
 * it.
 */
package com.zero.support.work.util;

import androidx.lifecycle.MutableLiveData;

import mi.Threads;
import mi.ValueObservable;
import mi.ValueObserver;

public class ObservableLiveData<T> extends MutableLiveData<T> {
    public final ValueObserver<T> observer = new ValueObserver<T>() {
        @Override
        public void onChanged(T value) {
            // setValue is only allowed on the main thread; post from anywhere else
            if (Threads.isMainThread()) {
                ObservableLiveData.this.setValue(value);
            } else {
                // postValue hands the value to the main thread, and if several posts arrive before
                // it runs, only the last one is delivered.
                ObservableLiveData.this.postValue(value);
            }
        }
    };
    public final ValueObservable<T> source;
    public final boolean immediate;

    public ObservableLiveData(ValueObservable<T> source, boolean immediate) {
        this.source = source;
        this.immediate = immediate;
        source.observe(observer, immediate);
    }

}
