package com.evvinex.caredroid.careapp.ui.modules.tracking.trackers;

import android.content.Context;
import android.content.res.Resources;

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
    TimePeriod getDefaultTimePeriod();

    /**
     * @return the list of measurement info for the given sample.
     */
    List<MeasurementInfo> getMeasurementInfo(Resources resources, Sample sample);

    /**
     * @return a set of supported time periods for the tracker.
     */
    Set<TimePeriod> getSupportedTimePeriods();

    /**
     * @return Returns the copy used in the footer of the targets bottom sheet.  Some of this copy
     * is clickable (see {@link TrackerInfoProvider#targetsFooterClickablePartCopy(Context)})
     */
    String targetsFooterCopy(Context context);

    /**
     * @return  the part of the footer copy that is supposed to be clickable.  This MUST exist as
     * a substring of the string in the return value of {@link TrackerInfoProvider#targetsFooterCopy(Context)}.
     */
    String targetsFooterClickablePartCopy(Context context);

    /**
     * @return the link for the clickable part of the targets bottom sheet copy
     */
    String targetsFooterClickablePartLink(Context context);

    /**
     * @return true if Time should be disabled. Used when we have a single data point trackers(i.e. No time)
     */
    boolean disableTimestamp();

    /**
     * @return the configuration for the given tracker
     */
    MeasurementConfig getMeasurementConfig(Tracker tracker, Context context);

    /**
     * @return the list of sub-measurement types in this measurement, or the default types if un-defined
     */
    String[] getSubMeasurementTypesOrDefault(String type);

    /**
     * Maps an enum-valued measurement to a display name for the given type.
     */
    String getTypeNameFromEnum(String type, String value);

    /**
     * Converts a measurement to the number plotted for the given data type.
     */
    float getValueForMeasurement(Measurement measurement, DataType dataType);

    /**
     * Formats a Y axis label for the tracker's given measurement type.
     */
    String getYAxisFormattedValue(Tracker tracker, String type, float value);

    boolean shouldShowAverage();

    /**
     * Decides whether the legend dropdown is shown for the given type.
     */
    boolean shouldShowLegend(HighlightSelectedSpinner legendDropDownSpinner, String type);

    boolean shouldShowTarget();
}
