/*
 * View model that is both a data-binding Observable and a LifecycleOwner. The constructor moves
 * its lifecycle straight to RESUMED and onCleared moves it to DESTROYED. LiveData observed with
 * this model as owner therefore stays active for the model's whole life. Property callbacks go
 * into a registry that is created lazily on the first add.
 */
package com.zero.support.common.component;

import android.annotation.SuppressLint;

import androidx.annotation.NonNull;
import androidx.databinding.Observable;
import androidx.databinding.PropertyChangeRegistry;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ViewModel;

public class ObservableViewModel extends ViewModel implements Observable, LifecycleOwner {

    @SuppressLint("StaticFieldLeak")
    public final LifecycleRegistry lifecycleRegistry = new LifecycleRegistry(this);

    public transient PropertyChangeRegistry propertyRegistry;

    public ObservableViewModel() {
        // The states are stepped through in order, CREATED, STARTED, then RESUMED, so that
        // observers see each transition.
        lifecycleRegistry.setCurrentState(Lifecycle.State.CREATED);
        lifecycleRegistry.setCurrentState(Lifecycle.State.STARTED);
        lifecycleRegistry.setCurrentState(Lifecycle.State.RESUMED);
    }

    @Override
    public void addOnPropertyChangedCallback(@NonNull Observable.OnPropertyChangedCallback callback) {
        // Only the creation of the registry is synchronized; the add itself runs outside the lock.
        synchronized (this) {
            if (propertyRegistry == null) {
                propertyRegistry = new PropertyChangeRegistry();
            }
        }
        propertyRegistry.add(callback);
    }

    @Override
    public void removeOnPropertyChangedCallback(@NonNull Observable.OnPropertyChangedCallback callback) {
        PropertyChangeRegistry registry;
        synchronized (this) {
            registry = propertyRegistry;
            // Removing a callback before any add returns early instead of creating a registry.
            if (registry == null) {
                return;
            }
        }
        registry.remove(callback);
    }

    @NonNull
    @Override
    public Lifecycle getLifecycle() {
        return lifecycleRegistry;
    }

    @Override
    public void onCleared() {
        super.onCleared();
        lifecycleRegistry.setCurrentState(Lifecycle.State.DESTROYED);
    }
}
