package com.evvinex.caredroid.careapp.ui.utils;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Gesture listener for detectors that only ask whether a touch was a confirmed single tap.
 */
public class SimpleSingleTapConfirmation extends GestureDetector.SimpleOnGestureListener {

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        return true;
    }
}
