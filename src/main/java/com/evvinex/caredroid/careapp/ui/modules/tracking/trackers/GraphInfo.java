/*
 * Holds graph series keyed by name in a LinkedHashMap, so iteration follows insertion order.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.trackers;

import java.util.LinkedHashMap;
import java.util.Map;

public class GraphInfo {

    public final Map<String, MeasurementSet> series;

    public GraphInfo() {
        series = new LinkedHashMap<>();
    }
}
