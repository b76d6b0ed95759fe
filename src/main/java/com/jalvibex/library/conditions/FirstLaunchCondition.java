/*
 * Passes once the context counts at least two activities and the tracker holds views belonging to
 * the current activity. isEnabled returns true.
 */
package com.jalvibex.library.conditions;

import android.content.Context;

import com.jalvibex.library.ConditionContext;
import com.jalvibex.library.view.ViewStateTracker;

public class FirstLaunchCondition implements Condition {
    @Override
    public boolean test(ViewStateTracker viewStateTracker, ConditionContext conditionContext,
                        final boolean hasGesture, final boolean isNewGesture) {
        // The current activity is cast to Context so the tracker can look up views by that
        // context. The activity-count check comes first and short-circuits that lookup.
        return conditionContext.getActivityCount() >= 2
                && viewStateTracker.hasViewsInContext((Context) conditionContext.getCurrentActivity());
    }

    @Override
    public boolean isEnabled() {
        return true;
    }
}
