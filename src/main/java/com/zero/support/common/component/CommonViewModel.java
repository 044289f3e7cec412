/*
 * Base view model that links itself to a shared RequestViewModel, registers with ViewModelRegistry
 * against its activity, and exposes one-shot message and result events. attachActivity and
 * attachFragment fill requestViewModel only if it is unset, then register and call
 * onAttachedToActivity. attachRequest binds once and calls onRequestBound. destroy unregisters
 * before onPreDestroy, and onCleared releases the registry entry.
 */
package com.zero.support.common.component;

import android.app.Activity;

import androidx.lifecycle.LiveData;

import com.zero.support.common.observable.SingleLiveEvent;

import registry.ViewModelRegistry;

import requests.ResultEvent;

public abstract class CommonViewModel extends ContextViewModel {

    public final SingleLiveEvent<String> messageEvent = new SingleLiveEvent<>();
    public final SingleLiveEvent<ResultEvent> resultEvent = new SingleLiveEvent<>();
    public RequestViewModel requestViewModel;

    @Override
    public void attachActivity(CommonActivity activity) {
        super.attachActivity(activity);
        if (requestViewModel == null) {
            requestViewModel = activity.getViewModel(RequestViewModel.class);
        }
        ViewModelRegistry.register(this, activity);
        onAttachedToActivity(activity);
    }

    @Override
    public void attachFragment(CommonFragment fragment) {
        super.attachFragment(fragment);
        if (requestViewModel == null) {
            // findViewModel only reads the fragment's cache, so this stays null unless the
            // RequestViewModel already exists there. CommonFragment calls attachRequest first, so
            // the field is normally set already.
            requestViewModel = fragment.findViewModel(RequestViewModel.class);
        }
        ViewModelRegistry.register(this, getActivity());
        onAttachedToActivity(fragment.requireActivity());
    }

    @Override
    public void destroy() {
        // The unregister happens before onPreDestroy, so subclass cleanup runs after the model has
        // left the registry.
        ViewModelRegistry.unregister(this, getActivity());
        onPreDestroy();
        super.destroy();
    }

    public final void attachRequest(RequestViewModel requestViewModel) {
        // This runs only while the field is unset. A null argument still calls bind and
        // onRequestBound and leaves the field null, so a later call runs them again.
        if (this.requestViewModel == null) {
            this.requestViewModel = requestViewModel;
            ViewModelRegistry.bind(this);
            onRequestBound();
        }
    }

    public void onAttachedToActivity(Activity activity) {

    }

    public void onRequestBound() {

    }


    public void onPreDestroy() {

    }

    public LiveData<String> getMessageEvent() {
        return messageEvent;
    }

    public LiveData<ResultEvent> getResultEvent() {
        return resultEvent;
    }

    @Override
    public void onCleared() {
        ViewModelRegistry.release(this);
        super.onCleared();
    }
}
