package com.evvinex.caredroid.careapp.ui.utils;

import android.view.animation.Interpolator;

/**
 * Goes up and back to the start twice, the second bounce lower: for a tab asking for attention.
 */
public class DoubleBounceInterpolator implements Interpolator {

    @Override
    public float getInterpolation(float input) {
        if (input <= 0f || input >= 1f) {
            return 0f;
        }
        final float amplitude = input < .5f ? 1f : .5f;
        return (float) (amplitude * Math.abs(Math.sin(2 * Math.PI * input)));
    }
}
