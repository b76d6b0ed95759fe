/*
 * Supplies the body temperature tracker's display rules to the tracking screens through
 * TrackerInfoProvider. Most methods pass straight through to TrackerInfoDefaults with this
 * provider. The temperature-specific behaviour is: averages are never shown, the measurement list
 * is built by splitting the formatted temperature into two parts, and chart values are passed
 * through TemperatureDataType.getValue. getMeasurementInfo checks that a "bodyTemperature"
 * measurement exists before calling formatFields, which assumes it does. Unlike the body mass
 * provider, formatFields here is an instance method.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.bodyTemperature;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import androidx.core.util.Pair;

import com.evvinex.caredroid.careapp.model.Measurement;
import com.evvinex.caredroid.careapp.model.Sample;
import com.evvinex.caredroid.careapp.ui.modules.tracking.MeasurementConfig;
import com.evvinex.caredroid.careapp.ui.modules.tracking.Tracker;
import com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.MeasurementInfo;
import com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.TimePeriod;
import com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.TrackerInfoProvider;
import com.evvinex.caredroid.careapp.ui.modules.tracking.types.DataType;
import com.evvinex.caredroid.careapp.ui.modules.tracking.types.SampleTypes;
import com.evvinex.caredroid.careapp.ui.modules.tracking.types.TemperatureDataType;
import com.evvinex.caredroid.careapp.ui.view.HighlightSelectedSpinner;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import app.tracking.defaults.TrackerInfoDefaults;

public class BodyTemperatureInfoProvider implements TrackerInfoProvider, SampleTypes.BodyTemperature {

    @Override
    public String targetsFooterCopy(Context context) {
        return TrackerInfoDefaults.$default$targetsFooterCopy(this, context);
    }

    @Override
    public String targetsFooterClickablePartCopy(Context context) {
        return TrackerInfoDefaults.$default$targetsFooterClickablePartCopy(this, context);
    }

    @Override
    public String targetsFooterClickablePartLink(Context context) {
        return TrackerInfoDefaults.$default$targetsFooterClickablePartLink(this, context);
    }

    @Override
    public MeasurementConfig getMeasurementConfig(Tracker tracker, Context context) {
        return TrackerInfoDefaults.$default$getMeasurementConfig(this, tracker, context);
    }

    @Override
    public List<MeasurementInfo> getMeasurementInfo(Resources resources, Sample sample) {
        List<MeasurementInfo> measurementsInfo = new ArrayList<>();
        // A sample without a "bodyTemperature" measurement gives an empty list. The check also
        // keeps formatFields from reading a null measurement.
        if( sample.getMeasurement( "bodyTemperature" ) !=null) {
            final Pair<String, String> fields = formatFields( sample );
            // The text before the first space and the text after it are passed to MeasurementInfo
            // in that order.
            measurementsInfo.add( new MeasurementInfo( fields.first, fields.second ) );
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
        // Always false for body temperature, instead of the default.
        return false;
    }
    @Override
    public boolean shouldShowTarget() {
        return TrackerInfoDefaults.$default$shouldShowTarget(this);
    }
    @Override
    public Set<TimePeriod> getSupportedTimePeriods() {
        return TrackerInfoDefaults.$default$getSupportedTimePeriods(this);
    }
    @Override
    public String getTypeNameFromEnum(String dataTypeName, String enumValue) {
        return TrackerInfoDefaults.$default$getTypeNameFromEnum(this, dataTypeName, enumValue);
    }

    /**
     * Formats the sample's temperature and splits the result at spaces. For example, a formatted
     * string "37.2 °C" gives ("37.2", "°C"). A null or empty formatted string gives ("", ""). The
     * sample must hold a "bodyTemperature" measurement with a TemperatureDataType, and non-empty
     * formatted text must contain a space, because piece index 1 is read.
     */
    public Pair<String,String> formatFields(Sample sample) {
        String bodyTemperatureValue = sample.getMeasurement( "bodyTemperature" ).getValue();
        TemperatureDataType bodyTemperatureDataType = (TemperatureDataType) sample.getDataType( "bodyTemperature" );
        String bodyTemperatureFormatted = bodyTemperatureDataType.formatValue( bodyTemperatureValue);
        return bodyTemperatureFormatted == null || TextUtils.isEmpty( bodyTemperatureFormatted ) ? Pair.create( "", "" ) : Pair.create( bodyTemperatureFormatted.split( " " )[ 0 ], bodyTemperatureFormatted.split( " " )[ 1 ] );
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
    public float getValueForMeasurement(Measurement measurement, DataType dataType) {
        // Gets the default numeric value first. NaN is returned unchanged, so only real numbers go
        // through the temperature data type.
        float defaultValue = TrackerInfoDefaults.$default$getValueForMeasurement(this, measurement, dataType);
        if (Float.isNaN(defaultValue))  {
            return defaultValue;
        } else {
            // dataType must be a TemperatureDataType. The result of its getValue replaces the
            // default number.
            defaultValue = ((TemperatureDataType) dataType).getValue(defaultValue);
            return defaultValue;
        }
    }

}
