package com.evvinex.caredroid.careapp.ui.modules.tracking.trackers;

import com.github.mikephil.charting.data.Entry;

import java.util.ArrayList;
import java.util.List;

/**
 * One named series for a graph, with its measured points and its target points kept in separate
 * lists.
 */
public class MeasurementSet {
    /**
     * The name of this set
     */
    public final String name;

    /**
     * The Y values of the measurements for this set
     */
    public final List<Entry> yValues;

    /**
     * The Y values of the target for this set
     */
    public final List<Entry> yValuesTarget;

    public MeasurementSet(final String name) {
        this.name = name;
        this.yValues = new ArrayList<>();
        this.yValuesTarget = new ArrayList<>();
    }
}
