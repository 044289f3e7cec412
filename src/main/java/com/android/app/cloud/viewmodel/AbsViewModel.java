/*
 * Thin AndroidViewModel base that only forwards the Application to its superclass constructor.
 */
package com.android.app.cloud.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;

public class AbsViewModel extends AndroidViewModel {
    public AbsViewModel(@NonNull Application application) {
        super(application);
    }
}
