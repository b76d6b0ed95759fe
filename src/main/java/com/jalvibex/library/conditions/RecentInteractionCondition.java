/*
 * Passes when the view tracker reports focus state within the last 500 ms. No other input is
 * consulted, and isEnabled returns false.
 */
package com.jalvibex.library.conditions;

import com.jalvibex.library.ConditionContext;
import com.jalvibex.library.view.ViewStateTracker;

public class RecentInteractionCondition implements Condition {
    private static final int RECENCY_DURATION = 500;

    @Override
    public boolean test(ViewStateTracker viewStateTracker, ConditionContext conditionContext,
                        final boolean hasGesture, final boolean isNewGesture) {
        final long now = System.currentTimeMillis();
        return viewStateTracker.hasFocusStateSince(now - RECENCY_DURATION);
    }

    @Override
    public boolean isEnabled() {
        return false;
    }
}
