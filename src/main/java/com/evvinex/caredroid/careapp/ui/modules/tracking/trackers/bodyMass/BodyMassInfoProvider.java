/*
 * Supplies the body mass tracker's display rules to the tracking screens through
 * TrackerInfoProvider. Most methods pass straight through to TrackerInfoDefaults with this
 * provider. The body-mass-specific behaviour is: footer text from a weight string resource,
 * shouldShowTarget always true, the measurement list built by splitting the formatted weight into
 * two parts, and chart values passed through WeightDataType.getValue. getMeasurementInfo checks
 * that a "bodyMass" measurement exists before calling the static formatFields, which assumes it
 * does.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.bodyMass;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import androidx.core.util.Pair;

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
import com.evvinex.caredroid.careapp.ui.modules.tracking.types.WeightDataType;
import com.evvinex.caredroid.careapp.ui.view.HighlightSelectedSpinner;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import app.tracking.defaults.TrackerInfoDefaults;

public class BodyMassInfoProvider implements TrackerInfoProvider, SampleTypes.BodyMass {

    @Override
    public String targetsFooterClickablePartCopy(Context context) {
        return TrackerInfoDefaults.$default$targetsFooterClickablePartCopy(this, context);
    }

    @Override
    public String targetsFooterClickablePartLink(Context context) {
        return TrackerInfoDefaults.$default$targetsFooterClickablePartLink(this, context);
    }

    @Override
    public String targetsFooterCopy(Context context) {
        // The footer text comes from a fixed weight string resource rather than the default used
        // for other trackers.
        return context.getString( R.string.module_tracking_target_edit_footer_weight );
    }

    @Override
    public MeasurementConfig getMeasurementConfig(Tracker tracker, Context context) {
        return TrackerInfoDefaults.$default$getMeasurementConfig(this, tracker, context);
    }

    @Override
    public List<MeasurementInfo> getMeasurementInfo(Resources resources, Sample sample) {
        List<MeasurementInfo> measurementsInfo = new ArrayList<>();
        // A sample without a "bodyMass" measurement gives an empty list. The check also keeps
        // formatFields from reading a null measurement.
        if( sample.getMeasurement( "bodyMass" ) != null ) {
            Pair<String, String> formatted = formatFields( sample );
            // The first part of the pair (text before the first space) and the second part (text
            // after it) are passed to MeasurementInfo in that order.
            measurementsInfo.add( new MeasurementInfo( formatted.first, formatted.second ) );
        }
        return measurementsInfo;
    }

    @Override
    public String[] getSubMeasurementTypesOrDefault(String mainMeasurementType) {
        return TrackerInfoDefaults.$default$getSubMeasurementTypesOrDefault(this, mainMeasurementType);
    }
    @Override
    public boolean disableTimestamp() {
        return TrackerInfoDefaults.$default$disableTimestamp(this);
    }
    @Override
    public TimePeriod getDefaultTimePeriod() {
        return TrackerInfoDefaults.$default$getDefaultTimePeriod(this);
    }
    @Override
    public boolean shouldShowAverage() {
        return TrackerInfoDefaults.$default$shouldShowAverage(this);
    }
    @Override
    public boolean shouldShowTarget() {
        // Always true for body mass, instead of the default.
        return true;
    }
    @Override
    public Set<TimePeriod> getSupportedTimePeriods() {
        return TrackerInfoDefaults.$default$getSupportedTimePeriods(this);
    }
    @Override
    public boolean shouldShowLegend(HighlightSelectedSpinner spinner, String mainMeasurementType) {
        return TrackerInfoDefaults.$default$shouldShowLegend(this, spinner, mainMeasurementType);
    }
    @Override
    public String getYAxisFormattedValue(Tracker tracker, String yAxisValueQualifier, float valueToFormat) {
        return TrackerInfoDefaults.$default$getYAxisFormattedValue(this, tracker, yAxisValueQualifier, valueToFormat);
    }
    @Override
    public String getTypeNameFromEnum(String dataTypeName, String enumValue) {
        return TrackerInfoDefaults.$default$getTypeNameFromEnum(this, dataTypeName, enumValue);
    }

    /**
     * Formats the sample's weight and splits the result at spaces. For example, a formatted string
     * "72.5 kg" gives ("72.5", "kg"), and any pieces after the second are dropped. A null or empty
     * formatted string gives ("", ""). The sample must hold a "bodyMass" measurement with a
     * WeightDataType, and non-empty formatted text must contain a space, because piece index 1 is
     * read.
     */
    public static Pair<String,String> formatFields(Sample sample) {
        String bodyMassValue = sample.getMeasurement( "bodyMass" ).getValue();
        WeightDataType bodyMassDataType = (WeightDataType) sample.getDataType( "bodyMass" );
        String bodyMassFormatted = bodyMassDataType.formatValue(bodyMassValue);
        return bodyMassFormatted == null || TextUtils.isEmpty( bodyMassFormatted ) ? Pair.create( "", "" ) : Pair.create( bodyMassFormatted.split( " " )[ 0 ], bodyMassFormatted.split( " " )[ 1 ] );
    }

    @Override
    public float getValueForMeasurement(Measurement measurement, DataType dataType) {
        // Gets the default numeric value first. NaN is returned as is, so only real numbers reach
        // the weight data type.
        float defaultValue = TrackerInfoDefaults.$default$getValueForMeasurement(this, measurement, dataType);
        if (Float.isNaN(defaultValue))  {
            return defaultValue;
        } else {
            // dataType must be a WeightDataType here. The default number is replaced by what its
            // getValue returns.
            defaultValue = ((WeightDataType) dataType).getValue(defaultValue);
            return defaultValue;
        }
    }

}
