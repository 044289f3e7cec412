/*
 * Abstract binding that exposes the layout's single TextView as helloTv, assigned once by the
 * constructor that a concrete subclass calls with the view it found.
 */
package com.android.app.cloudPhone.base.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

public abstract class ActivityDataBindingBinding extends ViewDataBinding {
    @NonNull
    public final TextView helloTv;

    public ActivityDataBindingBinding(Object _bindingComponent, View _root, int _localFieldCount
            , TextView helloTv
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.helloTv = helloTv;
    }

}
