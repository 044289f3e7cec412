/*
 * Abstract data-binding observable base that holds two insertion-ordered, duplicate-free sets of
 * activity classes, one for included activities and one for excluded ones.
 */
package com.zero.support.common.window;

import android.app.Activity;

import androidx.databinding.BaseObservable;

import java.util.LinkedHashSet;
import java.util.Set;

public abstract class WindowModel extends BaseObservable {

    public final Set<Class<? extends Activity>> excludedActivities = new LinkedHashSet<>();
    public final Set<Class<? extends Activity>> includedActivities = new LinkedHashSet<>();

}
