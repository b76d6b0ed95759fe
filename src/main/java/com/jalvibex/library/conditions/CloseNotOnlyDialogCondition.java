/*
 * Signals a capture condition when the close-not-only-dialog timestamp is under 1000 ms old and
 * the view tracker still has pending views. isEnabled returns false.
 */
package com.jalvibex.library.conditions;

import com.jalvibex.library.JalvibexCore;
import com.jalvibex.library.ConditionContext;
import com.jalvibex.library.view.ViewStateTracker;

public class CloseNotOnlyDialogCondition implements Condition {
    private static final int MAX_DIALOG_RECENCY = 1000;

    @Override
    public boolean test(ViewStateTracker viewStateTracker, ConditionContext conditionContext,
                        final boolean hasGesture, final boolean isNewGesture) {
        final long now = System.currentTimeMillis();
        // This is the elapsed time since that timestamp. A timestamp of 400 ms ago passes the
        // limit, and one of 1000 ms or more fails it.
        final long lastCloseNotOnly = now - JalvibexCore.getInstance().appState.getCloseNotOnlyDialogTimestamp();
        return lastCloseNotOnly < MAX_DIALOG_RECENCY &&
                viewStateTracker.hasPendingViews();
    }

    @Override
    public boolean isEnabled() {
        return false;
    }
}
