/*
 * Passes when the app came to the foreground under 1000 ms ago and the view tracker has visible
 * pending views. isEnabled returns false.
 */
package com.jalvibex.library.conditions;

import com.jalvibex.library.JalvibexCore;
import com.jalvibex.library.ConditionContext;
import com.jalvibex.library.view.ViewStateTracker;

public class ForegroundRecentCondition implements Condition {
    private static final int RECENT_FOCUS_WINDOW = 1000;

    @Override
    public boolean test(ViewStateTracker viewStateTracker, ConditionContext conditionContext,
                        final boolean hasGesture, final boolean isNewGesture) {
        final JalvibexCore core = JalvibexCore.getInstance();
        // This is the milliseconds since the last foreground switch. A switch 1000 ms ago or
        // earlier fails the check.
        long lastSwitchTime = System.currentTimeMillis() - core.appState.getLastAppGoToForegroundTimestamp();
        return lastSwitchTime < RECENT_FOCUS_WINDOW && viewStateTracker.hasVisiblePendingViews();
    }

    @Override
    public boolean isEnabled() {
        return false;
    }
}
