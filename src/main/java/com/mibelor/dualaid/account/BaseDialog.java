package com.mibelor.dualaid.account;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

/** A dialog fragment whose subclasses add their views to {@link #container}. */
public class BaseDialog extends DialogFragment {

    /**
     * Set in onAttach, so it is null before the dialog attaches.
     */
    protected Context context;
    protected FrameLayout container;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
                             @Nullable Bundle savedInstanceState) {
        // The inflater's context carries the dialog's theme, so child views are styled like the
        // dialog.
        container = new FrameLayout(inflater.getContext());
        // MATCH_PARENT makes the container fill the dialog window.
        container.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return container;
    }
}
