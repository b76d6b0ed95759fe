/*
 * Wraps chart data sets and records their overall X range plus whether any set has entries.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.trackers;

import com.github.mikephil.charting.data.DataSet;

import java.util.List;

public class PreparedGraphInfo {
    public final List<DataSet> series;
    public float minX;
    public float maxX;
    public boolean hasEnoughEntries;

    public PreparedGraphInfo(final List<DataSet> dataSets) {
        minX = Float.MAX_VALUE;
        maxX = Float.MIN_VALUE;
        this.series = dataSets;
        for (DataSet dataSet : this.series) {
            // Only the first and last entries are read, so each set is taken to be in ascending X
            // order.
            if (0 < dataSet.getEntryCount()) {
                this.minX = Math.min(this.minX, dataSet.getEntryForIndex(0)
                                                       .getX());
                this.maxX = Math.max(this.maxX, dataSet.getEntryForIndex(dataSet.getEntryCount() - 1)
                                                       .getX());
            }
            // True if at least one set is non-empty. Sets of sizes 0 and 3 give true, while an
            // empty list leaves it false and minX at Float.MAX_VALUE.
            this.hasEnoughEntries |= 0 < dataSet.getEntryCount();
        }
    }
}
