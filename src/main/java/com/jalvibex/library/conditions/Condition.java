package com.jalvibex.library.conditions;

import com.jalvibex.library.ConditionContext;
import com.jalvibex.library.view.ViewStateTracker;

/**
 * A capture rule evaluated against tracked view state; callers should skip conditions whose
 * isEnabled returns false.
 */
public interface Condition {
    /**
     * Test if gesture recording condition is satisifed
     * @param viewStateTracker UI view state tracker
     * @param conditionContext context information
     * @param hasGesture true if at least one pending gesture
     * @param isNewGesture true if another new gesture started
     * @return true if capture condition satisfied
     */
    boolean test(ViewStateTracker viewStateTracker, ConditionContext conditionContext, boolean hasGesture, boolean isNewGesture);

    /**
     * Checks if the condition is enabled
     * @return true if the condition is enabled, false otherwise
     */
    boolean isEnabled();
}
