/*
 * Passes when the view tracker reports visible state within the last 150 ms or edit state within
 * the last 500 ms. The gesture flags are ignored, and isEnabled returns false.
 */
package com.jalvibex.library.conditions;

import com.jalvibex.library.ConditionContext;
import com.jalvibex.library.view.ViewStateTracker;

public class GestureCondition implements Condition {
    private static final int RECENT_TIME_WINDOW = 150;
    private static final int MAX_CAPTURE_CONDITION_WINDOW = 500;


    @Override
    public boolean test(ViewStateTracker viewStateTracker, ConditionContext conditionContext,
                        boolean hasGesture, boolean isNewGesture) {
        final long now = System.currentTimeMillis();

        // This checks visible state since now minus 150 ms.
        final boolean hasRecentGestures = viewStateTracker.hasVisibleStateSince(now - RECENT_TIME_WINDOW);
        // This checks edit state since now minus 500 ms. Either check alone is enough to pass.
        final boolean hasVisible = viewStateTracker.hasEditStateSince(now - MAX_CAPTURE_CONDITION_WINDOW);
        return hasRecentGestures || hasVisible;
    }

    @Override
    public boolean isEnabled() {
        return false;
    }
}
