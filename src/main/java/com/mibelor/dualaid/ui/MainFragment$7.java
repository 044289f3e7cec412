/*
 * Listens for the end of an animation, holding MainFragment together with the moving view and a
 * second view that were captured when the listener was created.
 */
package com.mibelor.dualaid.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

class MainFragment$7 extends AnimatorListenerAdapter {
    final MainFragment fragment;
    final View val$moveView;
    final View val$view;

    MainFragment$7(MainFragment mainFragment, View view, View view2) {
        this.fragment = mainFragment;
        this.val$moveView = view;
        this.val$view = view2;
    }

    @Override
    public native void onAnimationEnd(Animator animator);
}
