package com.zero.support.common.component;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

/**
 * A view model that knows the screen it serves: the CommonActivity, or the CommonFragment and its
 * activity, until destroy.
 */
public abstract class ContextViewModel extends ObservableViewModel {

    private FragmentActivity activity;
    private Fragment fragment;

    public void attachActivity(CommonActivity activity) {
        this.activity = activity;
    }

    public void attachFragment(CommonFragment fragment) {
        this.fragment = fragment;
        // requireActivity throws when the fragment is not attached to an activity.
        this.activity = fragment.requireActivity();
    }

    public FragmentActivity getActivity() {
        return activity;
    }

    public Fragment getFragment() {
        return fragment;
    }

    public void destroy() {
        // After destroy, getActivity and getFragment return null.
        activity = null;
        fragment = null;
    }
}
