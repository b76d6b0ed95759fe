/*
 * Signals a capture condition when a dialog close was recorded recently and the view tracker
 * reports matching views. The recency limit is 1000 ms, or 1500 ms when the tracker reports the
 * keyboard hidden within the last 2500 ms. isEnabled returns false.
 */
package com.jalvibex.library.conditions;

import com.jalvibex.library.JalvibexCore;
import com.jalvibex.library.ConditionContext;
import com.jalvibex.library.view.ViewStateTracker;

public class CloseDialogCondition implements Condition {
    private static final int MAX_DIALOG_RECENCY = 1000;
    private static final int MAX_KEYBOARD_CLOSE_DIALOG_RECENCY = 1500;
    private static final int RECENT_OPEN_DIALOG_CAPTURE_MAX_WINDOW = 2500;

    @Override
    public boolean test(ViewStateTracker viewStateTracker, ConditionContext conditionContext,
                        final boolean hasGesture, final boolean isNewGesture) {
        final long now = System.currentTimeMillis();
        // The keyboard check looks back 2500 ms from now. If it passes, a close up to 1500 ms old
        // still counts.
        final long maxWindow = viewStateTracker.hasKeyboardHiddenSince(now - RECENT_OPEN_DIALOG_CAPTURE_MAX_WINDOW) ?
                MAX_KEYBOARD_CLOSE_DIALOG_RECENCY : MAX_DIALOG_RECENCY;
        // This is the elapsed milliseconds since the last close. For example, a close 1200 ms ago
        // passes only under the widened 1500 ms window.
        final long lastCloseDialog = now - JalvibexCore.getInstance().appState.getLastCloseDialogTimestamp();
        return lastCloseDialog < maxWindow &&
                viewStateTracker.hasViewsMatching(true);
    }

    @Override
    public boolean isEnabled() {
        return false;
    }
}
