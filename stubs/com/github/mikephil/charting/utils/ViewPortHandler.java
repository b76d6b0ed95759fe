// Stand-in for MPAndroidChart 3.0.x (chart library, not served by any registry; JitPack only).
// The chart's content area (where the lines are drawn), handed to value formatters.
package com.github.mikephil.charting.utils;

import android.graphics.RectF;

public class ViewPortHandler {
    private final RectF mContentRect = new RectF();

    public RectF getContentRect() {
        return mContentRect;
    }
}
