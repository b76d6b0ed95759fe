/*
 * Describes blood-oxygen samples to the shared tracking screens. It says which series to chart,
 * which detail rows a sample produces and how y-axis labels are printed. getMeasurementInfo turns
 * a Sample into MeasurementInfo rows in a fixed order: percentage first, then pulse rate, skipping
 * any measurement the sample lacks. The axis formatter uses the interface's default text and
 * substitutes its own only when that text is empty.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.oxygenSaturation;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import com.evvinex.caredroid.careapp.model.Measurement;
import com.evvinex.caredroid.careapp.model.Sample;
import com.evvinex.caredroid.careapp.ui.modules.tracking.MeasurementConfig;
import com.evvinex.caredroid.careapp.ui.modules.tracking.Tracker;
import com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.MeasurementInfo;
import com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.TrackerInfoProvider;
import com.evvinex.caredroid.careapp.ui.modules.tracking.types.SampleTypes;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class OxygenSaturationInfoProvider implements TrackerInfoProvider, SampleTypes.BloodOxygenation {

    @Override
    public MeasurementConfig getMeasurementConfig(Tracker tracker, Context context) {
        // Charts a single series keyed "oxygenSaturation" and passes no display-name array. The
        // pain provider, by contrast, resolves its names from the tracker.
        return new MeasurementConfig(Collections.singletonList("oxygenSaturation"), null,
                "oxygenSaturation");
    }

    @Override
    public List<MeasurementInfo> getMeasurementInfo(final Resources resources, final Sample sample) {
        List<MeasurementInfo> measurementInfoList = new ArrayList<>();
        final Measurement percentageMeasurement = sample.getMeasurement("percentage");
        final Measurement pulseRateMeasurement = sample.getMeasurement("pulseRate");

        // This is a null check, not an emptiness check, so a measurement that is present but has
        // an empty value still produces a row.
        if (percentageMeasurement != null) {
            measurementInfoList.add(new MeasurementInfo(sample, "percentage"));
        }
        if (pulseRateMeasurement != null) {
            measurementInfoList.add(new MeasurementInfo(sample, "pulseRate"));
        }
        return measurementInfoList;
    }

    @Override
    public String[] getSubMeasurementTypesOrDefault(String measurementType) {
        // measurementType is ignored, so every call returns the same constant array.
        return SampleTypes.BloodOxygenation.BLOOD_OXYGENATION_TYPES;
    }

    @Override
    public String getYAxisFormattedValue(Tracker tracker, String measurementType, float value) {
        // Worked example when the default text is empty: 96.2 rounds up to "97". For -0.5,
        // Math.ceil gives -0.0 and the int cast makes it "0".
        String msg = TrackerInfoProvider.super.getYAxisFormattedValue(tracker, measurementType, value);
        // Fall back to the rounded-up integer value when the default yields nothing
        return TextUtils.isEmpty(msg) ? String.valueOf((int) Math.ceil(value)) : msg;
    }
}
