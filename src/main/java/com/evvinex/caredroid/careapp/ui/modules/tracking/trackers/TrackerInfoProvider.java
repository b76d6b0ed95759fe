package com.evvinex.caredroid.careapp.ui.modules.tracking.trackers;

import android.content.Context;
import android.content.res.Resources;

import app.tracking.defaults.TrackerInfoDefaults;

import com.evvinex.caredroid.careapp.model.Measurement;
import com.evvinex.caredroid.careapp.model.Sample;
import com.evvinex.caredroid.careapp.ui.modules.tracking.MeasurementConfig;
import com.evvinex.caredroid.careapp.ui.modules.tracking.Tracker;
import com.evvinex.caredroid.careapp.ui.modules.tracking.types.DataType;
import com.evvinex.caredroid.careapp.ui.view.HighlightSelectedSpinner;

import java.util.List;
import java.util.Set;

/**
 * Responsible for providing information about a tracker.
 * One such provider for each supported tracker type (e.g. A1C).
 */
public interface TrackerInfoProvider {
    /**
     * Returns the default time period for the given tracker.
     */
    default TimePeriod getDefaultTimePeriod() {
        return TrackerInfoDefaults.$default$getDefaultTimePeriod(this);
    }

    /**
     * @return the list of measurement info for the given sample.
     */
    List<MeasurementInfo> getMeasurementInfo(Resources resources, Sample sample);

    /**
     * @return a set of supported time periods for the tracker.
     */
    default Set<TimePeriod> getSupportedTimePeriods() {
        return TrackerInfoDefaults.$default$getSupportedTimePeriods(this);
    }

    /**
     * @return Returns the copy used in the footer of the targets bottom sheet.  Some of this copy
     * is clickable (see {@link TrackerInfoProvider#targetsFooterClickablePartCopy(Context)})
     */
    default String targetsFooterCopy(Context context) {
        return TrackerInfoDefaults.$default$targetsFooterCopy(this, context);
    }

    /**
     * @return  the part of the footer copy that is supposed to be clickable.  This MUST exist as
     * a substring of the string in the return value of {@link TrackerInfoProvider#targetsFooterCopy(Context)}.
     */
    default String targetsFooterClickablePartCopy(Context context) {
        return TrackerInfoDefaults.$default$targetsFooterClickablePartCopy(this, context);
    }

    /**
     * @return the link for the clickable part of the targets bottom sheet copy
     */
    default String targetsFooterClickablePartLink(Context context) {
        return TrackerInfoDefaults.$default$targetsFooterClickablePartLink(this, context);
    }

    /**
     * @return true if Time should be disabled. Used when we have a single data point trackers(i.e. No time)
     */
    default boolean disableTimestamp() {
        return TrackerInfoDefaults.$default$disableTimestamp(this);
    }

    /**
     * @return the configuration for the given tracker
     */
    default MeasurementConfig getMeasurementConfig(Tracker tracker, Context context) {
        return TrackerInfoDefaults.$default$getMeasurementConfig(this, tracker, context);
    }

    /**
     * @return the list of sub-measurement types in this measurement, or the default types if un-defined
     */
    default String[] getSubMeasurementTypesOrDefault(String type) {
        return TrackerInfoDefaults.$default$getSubMeasurementTypesOrDefault(this, type);
    }

    /**
     * Maps an enum-valued measurement to a display name for the given type.
     */
    default String getTypeNameFromEnum(String type, String value) {
        return TrackerInfoDefaults.$default$getTypeNameFromEnum(this, type, value);
    }

    /**
     * Converts a measurement to the number plotted for the given data type.
     */
    default float getValueForMeasurement(Measurement measurement, DataType dataType) {
        return TrackerInfoDefaults.$default$getValueForMeasurement(this, measurement, dataType);
    }

    /**
     * Formats a Y axis label for the tracker's given measurement type.
     */
    default String getYAxisFormattedValue(Tracker tracker, String type, float value) {
        return TrackerInfoDefaults.$default$getYAxisFormattedValue(this, tracker, type, value);
    }

    default boolean shouldShowAverage() {
        return TrackerInfoDefaults.$default$shouldShowAverage(this);
    }

    /**
     * Decides whether the legend dropdown is shown for the given type.
     */
    default boolean shouldShowLegend(HighlightSelectedSpinner legendDropDownSpinner, String type) {
        return TrackerInfoDefaults.$default$shouldShowLegend(this, legendDropDownSpinner, type);
    }

    default boolean shouldShowTarget() {
        return TrackerInfoDefaults.$default$shouldShowTarget(this);
    }
}
