/*
 * Eases animation progress along a cubic Bezier curve, passing every getInterpolation call to one
 * PathInterpolator that all instances share.
 */
package com.evvinex.caredroid.careapp.ui.utils;

import android.annotation.TargetApi;
import android.view.animation.Interpolator;
import android.view.animation.PathInterpolator;

public class MaterialInterpolator implements Interpolator {

    public static Interpolator sInstance;

    @TargetApi(21)
    public MaterialInterpolator() {
        // Only the first construction builds the curve; later instances reuse it.
        if (sInstance == null) {
            sInstance = new PathInterpolator(0.4f, 0f, 0.2f, 1f);
        }
    }

    @Override
    public float getInterpolation(float input) {
        return sInstance.getInterpolation(input);
    }
}
