/*
 * Listens to an Animator's start, repeat, end and cancel events for MainFragment and keeps the
 * fragment it was created with, so every callback can reach that fragment.
 */
package com.mibelor.dualaid.ui;

import android.animation.Animator;

class MainFragment$16 implements Animator.AnimatorListener {
    final MainFragment fragment;

    MainFragment$16(MainFragment mainFragment) {
        this.fragment = mainFragment;
    }

    @Override
    public native void onAnimationCancel(Animator animator);

    @Override
    public native void onAnimationEnd(Animator animator);

    @Override
    public native void onAnimationRepeat(Animator animator);

    @Override
    public native void onAnimationStart(Animator animator);
}
