package com.android.app.cloudPhone.base;

/** The ids of the bindable properties and variables of this module's bindings (_all: every one). */
public class BR {
    /**
     * These ids go to notifyPropertyChanged; _all (0) refreshes every binding expression.
     */
    public static final int _all = 0;
    public static final int viewModel = 1;
}
