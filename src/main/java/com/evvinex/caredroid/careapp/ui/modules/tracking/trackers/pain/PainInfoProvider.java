/*
 * Supplies the pain tracker's chart configuration and detail rows. getMeasurementConfig charts
 * pain level and duration, using display names taken from the tracker's data types.
 * getMeasurementInfo turns each present measurement into preformatted text instead of passing the
 * sample through. It uses the same ScaleDataType and DurationDataType formatting as
 * PainEditFragment's preview.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.pain;

import android.content.Context;
import android.content.res.Resources;

import com.evvinex.caredroid.careapp.model.Measurement;
import com.evvinex.caredroid.careapp.model.Sample;
import com.evvinex.caredroid.careapp.ui.modules.tracking.MeasurementConfig;
import com.evvinex.caredroid.careapp.ui.modules.tracking.Tracker;
import com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.MeasurementInfo;
import com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.TrackerInfoProvider;
import com.evvinex.caredroid.careapp.ui.modules.tracking.types.DurationDataType;
import com.evvinex.caredroid.careapp.ui.modules.tracking.types.SampleTypes;
import com.evvinex.caredroid.careapp.ui.modules.tracking.types.ScaleDataType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PainInfoProvider implements TrackerInfoProvider, SampleTypes.Pain {

    @Override
    public MeasurementConfig getMeasurementConfig(Tracker tracker, Context context) {
        // The names array follows the same order as this key list: index 0 is painLevel and index
        // 1 is duration. Reordering one requires reordering the other. tracker.getDataType must
        // return non-null for both keys.
        final List<String> measurements = Arrays.asList("painLevel", "duration");
        final String[] measurementsName = new String[]{
                tracker.getDataType("painLevel").getName(),
                tracker.getDataType("duration").getName()
        };
        return new MeasurementConfig(measurements, measurementsName, "painLevel");
    }

    @Override
    public List<MeasurementInfo> getMeasurementInfo(final Resources resources, final Sample sample) {
        List<MeasurementInfo> measurementInfoList = new ArrayList<>();
        final Measurement painLevelMeasurement = sample.getMeasurement("painLevel");
        final Measurement painDurationMeasurement = sample.getMeasurement("duration");

        // Rows come out as pain level, then duration, and absent measurements are skipped.
        if (painLevelMeasurement != null) {
            measurementInfoList.add(new MeasurementInfo(ScaleDataType.format(resources, painLevelMeasurement)));
        }
        if (painDurationMeasurement != null) {
            // Only null is checked here, so a present duration with an empty or non-numeric value
            // makes Long.parseLong throw NumberFormatException.
            measurementInfoList.add(new MeasurementInfo(DurationDataType.formatSeconds(resources,
                    Long.parseLong(painDurationMeasurement.getValue()))));
        }
        return measurementInfoList;
    }
}
