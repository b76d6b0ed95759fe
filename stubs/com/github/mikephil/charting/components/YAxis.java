// Stand-in for MPAndroidChart 3.0.x (chart library, not served by any registry; JitPack only).
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
    /** The side of the chart an axis (and the data sets that depend on it) belongs to. */
    public enum AxisDependency { LEFT, RIGHT }

    private final AxisDependency mDependency;

    public YAxis(AxisDependency dependency) {
        mDependency = dependency;
    }

    public AxisDependency getAxisDependency() {
        return mDependency;
    }
}
