package com.evvinex.caredroid.careapp.ui.utils;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Gesture listener for detectors that only ask whether a touch was a single tap: it answers the
 * tap's up event, so onTouchEvent returns true as the finger lifts, and false for scrolls, flings
 * and long presses.
 */
public class SimpleSingleTapConfirmation extends GestureDetector.SimpleOnGestureListener {

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return true;
    }
}
