/*
 * Describes how the A1C tracker is listed and charted. Each sample yields at most one measurement,
 * keyed "A1C". The chart offers ranges from three months up to all data and starts at three
 * months. The targets footer text and link come from string resources, and the chart shows a
 * target but no average. All other chart and formatting behaviour is forwarded to the shared
 * TrackerInfoDefaults helpers, with this provider passed in.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.A1C;

import android.content.Context;
import android.content.res.Resources;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.model.Measurement;
import com.evvinex.caredroid.careapp.model.Sample;
import com.evvinex.caredroid.careapp.ui.modules.tracking.MeasurementConfig;
import com.evvinex.caredroid.careapp.ui.modules.tracking.Tracker;
import com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.MeasurementInfo;
import com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.TimePeriod;
import com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.TrackerInfoProvider;
import com.evvinex.caredroid.careapp.ui.modules.tracking.types.DataType;
import com.evvinex.caredroid.careapp.ui.modules.tracking.types.SampleTypes;
import com.evvinex.caredroid.careapp.ui.view.HighlightSelectedSpinner;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.tracking.defaults.TrackerInfoDefaults;

public class A1CInfoProvider implements TrackerInfoProvider, SampleTypes.A1c {
    @Override
    public TimePeriod getDefaultTimePeriod() {
        // The default is one of the four periods listed in getSupportedTimePeriods.
        return TimePeriod.THREE_MONTHS;
    }

    @Override
    public List<MeasurementInfo> getMeasurementInfo(Resources resources, Sample sample) {
        final List<MeasurementInfo> measurements = new ArrayList<>();
        // A sample with no "A1C" measurement yields an empty list rather than null, so callers can
        // iterate without a check.
        final Measurement a1cMeasurement = sample.getMeasurement("A1C");
        if (a1cMeasurement != null) {
            // The info is built from the sample and the key, not from the measurement object
            // fetched above.
            measurements.add(new MeasurementInfo(sample, "A1C"));
        }
        return measurements;
    }

    @Override
    public Set<TimePeriod> getSupportedTimePeriods() {
        // A fresh set is built on each call, so a caller changing it does not affect later calls.
        // ONE_DAY, ONE_WEEK and ONE_MONTH are left out.
        final Set<TimePeriod> supportedTimePeriods = new HashSet<>();
        supportedTimePeriods.add(TimePeriod.THREE_MONTHS);
        supportedTimePeriods.add(TimePeriod.SIX_MONTHS);
        supportedTimePeriods.add(TimePeriod.ONE_YEAR);
        supportedTimePeriods.add(TimePeriod.ALL);
        return supportedTimePeriods;
    }

    @Override
    public String targetsFooterClickablePartCopy(Context context) {
        // Per the interface contract, this clickable text must appear as a substring of the copy
        // returned by targetsFooterCopy. The link below is attached to it.
        return context.getString(R.string.module_tracking_target_edit_footer_a1c_clickable_part);
    }

    @Override
    public String targetsFooterClickablePartLink(Context context) {
        return context.getString(R.string.module_tracking_target_edit_footer_a1c_link);
    }

    @Override
    public String targetsFooterCopy(Context context) {
        return context.getString(R.string.module_tracking_target_edit_footer_a1c);
    }

    @Override
    public boolean disableTimestamp() {
        return true; // A1C tracker does not require a time of day
    }

    @Override
    public MeasurementConfig getMeasurementConfig(Tracker tracker, Context context) {
        // This and the next five overrides only forward to TrackerInfoDefaults, just as the
        // interface's default bodies do.
        return TrackerInfoDefaults.$default$getMeasurementConfig(this, tracker, context);
    }

    @Override
    public String[] getSubMeasurementTypesOrDefault(String type) {
        return TrackerInfoDefaults.$default$getSubMeasurementTypesOrDefault(this, type);
    }

    @Override
    public String getTypeNameFromEnum(String type, String value) {
        return TrackerInfoDefaults.$default$getTypeNameFromEnum(this, type, value);
    }

    @Override
    public float getValueForMeasurement(Measurement measurement, DataType dataType) {
        return TrackerInfoDefaults.$default$getValueForMeasurement(this, measurement, dataType);
    }

    @Override
    public String getYAxisFormattedValue(Tracker tracker, String type, float value) {
        return TrackerInfoDefaults.$default$getYAxisFormattedValue(this, tracker, type, value);
    }

    @Override
    public boolean shouldShowLegend(HighlightSelectedSpinner legendDropDownSpinner, String type) {
        return TrackerInfoDefaults.$default$shouldShowLegend(this, legendDropDownSpinner, type);
    }

    @Override
    public boolean shouldShowTarget() {
        // A1C charts draw a target, while shouldShowAverage below turns the average off.
        return true;
    }

    @Override
    public boolean shouldShowAverage() {
        return false;
    }
}
