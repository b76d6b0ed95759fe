// Stand-in for MPAndroidChart 3.0.x (chart library, not served by any registry; JitPack only).
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.components.AxisBase;

/** Formats an axis label. */
public interface IAxisValueFormatter {
    String getFormattedValue(float value, AxisBase axis);
}
