/*
 * Provides fallback tracker behaviour as static methods that take the provider as an explicit
 * first argument, which none of them reads. It builds a measurement config from a tracker's data
 * types and formats chart y-axis values through the matching data type. It parses stored
 * measurement text into floats and resolves enum names through the tracking registry singleton.
 * The remaining methods return fixed answers for the default and supported time periods, the
 * legend, target, average and timestamp flags, and the footer texts.
 */
package app.tracking.defaults;

import android.content.Context;
import android.view.View;

import com.evvinex.caredroid.careapp.model.Measurement;
import com.evvinex.caredroid.careapp.ui.modules.tracking.MeasurementConfig;
import com.evvinex.caredroid.careapp.ui.modules.tracking.Tracker;
import com.evvinex.caredroid.careapp.ui.modules.tracking.TrackingRegistry;
import com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.TimePeriod;
import com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.TrackerInfoProvider;
import com.evvinex.caredroid.careapp.ui.modules.tracking.types.DataType;
import com.evvinex.caredroid.careapp.ui.view.HighlightSelectedSpinner;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class TrackerInfoDefaults {

    /**
     * Builds parallel lists of each data type's identifier and display name in the tracker's
     * order, then selects the first identifier. For types [steps, distance] the config gets both
     * ids, both names and selected id steps. An empty data type list makes dataTypes.get(0) throw
     * IndexOutOfBoundsException.
     */
    public static MeasurementConfig $default$getMeasurementConfig(TrackerInfoProvider moduleTracker, Tracker tracker, Context context) {
        List<DataType> trackerDataTypes = tracker.getDataTypes();
        String[] dataTypeNames = new String[trackerDataTypes.size()];
        ArrayList<String> dataTypes = new ArrayList<>(trackerDataTypes.size());
        for (int i = 0; i < tracker.getDataTypes().size(); i++) {
            dataTypes.add(trackerDataTypes.get(i).getType());
            dataTypeNames[i] = trackerDataTypes.get(i).getName();
        }
        String selectedDataType = dataTypes.get(0);

        return new MeasurementConfig(dataTypes, dataTypeNames, selectedDataType);
    }

    public static TimePeriod $default$getDefaultTimePeriod(TrackerInfoProvider moduleTracker) {
        return TimePeriod.ONE_WEEK;
    }

    /**
     * Returns the value as formatted by the tracker's data type with the given identifier, or an
     * empty string when the tracker has no such type.
     */
    public static String $default$getYAxisFormattedValue(TrackerInfoProvider moduleTracker, Tracker tracker, String dataType, float yValue) {
        DataType matchingDataType = tracker.getDataType(dataType);
        String formattedValue = "";

        if (matchingDataType != null) {
            formattedValue = matchingDataType.getFormattedValue(yValue);
        }

        return formattedValue;
    }

    /**
     * With no sub-types, the requested type is its own single entry, so requesting "weight" yields
     * ["weight"].
     */
    public static String[] $default$getSubMeasurementTypesOrDefault(TrackerInfoProvider moduleTracker, String requestedType) {
        return new String[]{requestedType};
    }

    /**
     * A null measurement and text that fails to parse, such as "n/a", both give NaN, so callers
     * must test with Float.isNaN rather than ==. The dataType argument is not read.
     */
    public static float $default$getValueForMeasurement(TrackerInfoProvider moduleTracker, Measurement measurement, DataType dataType) {
        if (measurement == null) {
            return Float.NaN;
        }

        float value;
        try {
            value = Float.parseFloat(measurement.getValue());
        } catch (NumberFormatException e) {
            value = Float.NaN;
        }

        return value;
    }

    /**
     * Delegates the lookup of an enum value's display name for the requested type to the shared
     * registry instance.
     */
    public static String $default$getTypeNameFromEnum(TrackerInfoProvider moduleTracker, String requestedType, String value) {

        return TrackingRegistry.getInstance().getEnumName(requestedType, value);
    }

    /**
     * The legend shows only while the sub-tracker spinner is VISIBLE; INVISIBLE and GONE both give
     * false, and selectedMetric is not consulted.
     */
    public static boolean $default$shouldShowLegend(TrackerInfoProvider moduleTracker, HighlightSelectedSpinner selectedSubTrackerSpinner, String selectedMetric) {
        if (selectedSubTrackerSpinner.getVisibility() == View.VISIBLE) {
            return true;
        }

        return false;
    }

    /**
     * By default no target is drawn.
     */
    public static boolean $default$shouldShowTarget(TrackerInfoProvider moduleTracker) {
        return false;
    }

    /**
     * By default the average is drawn.
     */
    public static boolean $default$shouldShowAverage(TrackerInfoProvider moduleTracker) {
        return true;
    }

    /**
     * By default timestamps stay enabled.
     */
    public static boolean $default$disableTimestamp(TrackerInfoProvider moduleTracker) {
        return false;
    }

    /**
     * This and the next two footer defaults return null for the footer text, its clickable part
     * and its link.
     */
    public static String $default$targetsFooterCopy(TrackerInfoProvider moduleTracker, Context context) {
        return null;
    }

    public static String $default$targetsFooterClickablePartCopy(TrackerInfoProvider moduleTracker, Context context) {
        return null;
    }

    public static String $default$targetsFooterClickablePartLink(TrackerInfoProvider moduleTracker, Context context) {
        return null;
    }

    /**
     * Each call builds a new mutable HashSet of the seven listed periods from ONE_DAY to ALL; a
     * HashSet keeps no order, so callers needing the periods in sequence must sort them.
     */
    public static Set<TimePeriod> $default$getSupportedTimePeriods(TrackerInfoProvider moduleTracker) {
        Set<TimePeriod> supportedTimePeriods = new HashSet<>();

        supportedTimePeriods.add(TimePeriod.ONE_DAY);
        supportedTimePeriods.add(TimePeriod.ONE_WEEK);
        supportedTimePeriods.add(TimePeriod.ONE_MONTH);
        supportedTimePeriods.add(TimePeriod.THREE_MONTHS);
        supportedTimePeriods.add(TimePeriod.SIX_MONTHS);
        supportedTimePeriods.add(TimePeriod.ONE_YEAR);
        supportedTimePeriods.add(TimePeriod.ALL);

        return supportedTimePeriods;
    }
}
