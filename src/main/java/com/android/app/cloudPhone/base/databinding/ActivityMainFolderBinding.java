/*
 * Abstract binding exposing three views of the layout (a back ImageView, a RecyclerView and a
 * title TextView), each set once through the constructor by a concrete subclass that has already
 * located them.
 */
package com.android.app.cloudPhone.base.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

public abstract class ActivityMainFolderBinding extends ViewDataBinding {
    @NonNull
    public final ImageView ivBack;
    @NonNull
    public final RecyclerView mainRecycler;
    @NonNull
    public final TextView titleTv;

    public ActivityMainFolderBinding(Object _bindingComponent, View _root, int _localFieldCount
            , ImageView ivBack, RecyclerView mainRecycler, TextView titleTv
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.ivBack = ivBack;
        this.mainRecycler = mainRecycler;
        this.titleTv = titleTv;
    }

}
