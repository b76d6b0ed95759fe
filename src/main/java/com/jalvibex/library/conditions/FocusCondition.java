/*
 * Applies only in video mode V2. It reads the app window count and focus state and stores the
 * focus flag in the shared app state. It passes with a single window that either lacks focus or,
 * with no pending gesture, was focused under 150 ms ago. isEnabled returns false.
 */
package com.jalvibex.library.conditions;

import com.jalvibex.library.JalvibexCore;
import com.jalvibex.library.ConditionContext;
import com.jalvibex.library.data.InternalVideoMode;
import com.jalvibex.library.util.gui.ViewUtils;
import com.jalvibex.library.view.ViewStateTracker;

public class FocusCondition implements Condition {
    private static final int FOCUS_REPEAT_GAP = 150;

    @Override
    public boolean test(ViewStateTracker viewStateTracker, ConditionContext conditionContext,
                        final boolean hasGesture, final boolean isNewGesture) {
        final JalvibexCore core = JalvibexCore.getInstance();

        // Any video mode other than V2 fails at once, before window or focus state is read.
        if (core.getVideoSettings().getVideoMode() != InternalVideoMode.V2) {
            return false;
        }

        final int windowCount = core.getWindowTracker().getWindowCount(core.getContext());
        final boolean hasFocus = ViewUtils.hasAppWindowFocus(core.getContext());
        // The focus flag is written to the shared app state on every call, so later readers see
        // the value from this test.
        JalvibexCore.getInstance().appState.setAppWindowHasFocus(hasFocus);
        final long lastFocusTime = System.currentTimeMillis() - JalvibexCore.getInstance().appState.getLastAppWindowFocusedTimestamp();
        // Example: one window, focus held, no gesture, focused 100 ms ago gives true. With two
        // windows the result is always false.
        return windowCount == 1 && (!hasFocus || (!hasGesture && lastFocusTime < FOCUS_REPEAT_GAP));
    }

    @Override
    public boolean isEnabled() {
        return false;
    }
}
