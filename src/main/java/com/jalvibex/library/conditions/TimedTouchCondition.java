/*
 * Tracks one gesture at a time across repeated test calls. On a new gesture it records the start
 * time, the motion flag and recent visible-edit activity in instance fields. Later calls measure
 * elapsed time against that start. It passes while an active start is under 1500 ms old, or when
 * view state changed in the last 300 ms and the gesture is short or moving. isEnabled returns
 * false.
 */
package com.jalvibex.library.conditions;

import com.jalvibex.library.JalvibexCore;
import com.jalvibex.library.ConditionContext;
import com.jalvibex.library.view.ViewStateTracker;

public class TimedTouchCondition implements Condition {
    private static final int MIN_GESTURE_TIME = 300;
    private static final int MAX_STUCK_UI = 1500;
    private static final int GESTURE_MAX_WINDOW = 700;
    private static final int RECENT_VISIBLE_MAX_WINDOW = 1000;

    /**
     * These three fields are set only when isNewGesture is true and are reused by every following
     * call, so one instance must follow a single gesture stream.
     */
    public boolean hadMotion;
    public boolean wasActive;
    public long gestureStart;

    @Override
    public boolean test(ViewStateTracker viewStateTracker, ConditionContext conditionContext,
                        boolean hasGesture, boolean isNewGesture) {
        final long now = System.currentTimeMillis();
        final JalvibexCore core = JalvibexCore.getInstance();
        // gestureStart stays 0 until the first new gesture arrives. Before that, elapsed time is
        // huge and the duration checks fail.
        if (isNewGesture) {
            this.gestureStart = now;
            this.hadMotion = core.getMotionDetector().isMoving();
            this.wasActive = viewStateTracker.hasVisibleEditSince(now - RECENT_VISIBLE_MAX_WINDOW);
        }

        final boolean hasRecentGestures = viewStateTracker.hasViewStateSince(now - MIN_GESTURE_TIME);
        final boolean gestureShort = (now - this.gestureStart) < GESTURE_MAX_WINDOW;
        final boolean gestureMaxDuration = (now - this.gestureStart) < MAX_STUCK_UI;

        // This holds when the tracker reported a visible edit within 1000 ms before the gesture
        // began and the gesture is still under 1500 ms old.
        final boolean captureConditionWhenActive = this.wasActive && (now - this.gestureStart) < MAX_STUCK_UI;
        // Example: a gesture 800 ms old is not short (800 ≥ 700), so it passes here only if motion
        // was detected at its start.
        final boolean captureCondition = (gestureShort || (this.hadMotion && gestureMaxDuration));

        // The active path ignores recent view state, while the other path needs a view-state
        // change within 300 ms.
        return captureConditionWhenActive || (hasRecentGestures && captureCondition);
    }

    @Override
    public boolean isEnabled() {
        return false;
    }
}
