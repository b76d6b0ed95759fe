package com.evvinex.caredroid.careapp.ui.utils;

import android.view.animation.Animation;

/**
 * An {@link Animation.AnimationListener} doing nothing, for listeners that only need some calls.
 */
public class SimpleAnimationListener implements Animation.AnimationListener {

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
