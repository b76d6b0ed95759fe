package com.evvinex.caredroid.careapp.ui.utils;

import android.animation.Animator;

/**
 * An {@link Animator.AnimatorListener} doing nothing, for listeners that only need some calls.
 */
public class SimpleAnimatorListener implements Animator.AnimatorListener {

    @Override
    public void onAnimationStart(Animator animation) {
    }

    @Override
    public void onAnimationEnd(Animator animation) {
    }

    @Override
    public void onAnimationCancel(Animator animation) {
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }
}
