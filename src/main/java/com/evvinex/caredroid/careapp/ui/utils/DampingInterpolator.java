package com.evvinex.caredroid.careapp.ui.utils;

import android.view.animation.Interpolator;

/**
 * Overshoots the end and settles on it in damped swings.
 */
public class DampingInterpolator implements Interpolator {

    private static final float DAMPING = 5f;
    private static final float FREQUENCY = 3f;

    @Override
    public float getInterpolation(float input) {
        if (input >= 1f) {
            return 1f;
        }
        return (float) (1 - Math.exp(-DAMPING * input) * Math.cos(FREQUENCY * 2 * Math.PI * input));
    }
}
