/*
 * Describes the headache tracker, which has two measurements, level and duration.
 * getMeasurementConfig sets their order and display data type names. getMeasurementInfo turns each
 * of the two that a sample holds into one single-text MeasurementInfo, level first. Every other
 * method passes through to TrackerInfoDefaults with this provider. Chart values come from the
 * default without any data type conversion.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.headache;

import android.content.Context;
import android.content.res.Resources;

import com.evvinex.caredroid.careapp.model.Measurement;
import com.evvinex.caredroid.careapp.model.Sample;
import com.evvinex.caredroid.careapp.ui.modules.tracking.MeasurementConfig;
import com.evvinex.caredroid.careapp.ui.modules.tracking.Tracker;
import com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.MeasurementInfo;
import com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.TimePeriod;
import com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.TrackerInfoProvider;
import com.evvinex.caredroid.careapp.ui.modules.tracking.types.DataType;
import com.evvinex.caredroid.careapp.ui.modules.tracking.types.DurationDataType;
import com.evvinex.caredroid.careapp.ui.modules.tracking.types.SampleTypes;
import com.evvinex.caredroid.careapp.ui.modules.tracking.types.ScaleDataType;
import com.evvinex.caredroid.careapp.ui.view.HighlightSelectedSpinner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import app.tracking.defaults.TrackerInfoDefaults;

public class HeadacheInfoProvider implements TrackerInfoProvider, SampleTypes.Headache {

    @Override
    public MeasurementConfig getMeasurementConfig(Tracker tracker, Context context) {
        // Level comes before duration. The data type names array below is built in the same order,
        // so the entries match by index.
        List<String> prioritizedMeasurementTypes = Arrays.asList( "level", "duration" );
        // The names are read from the tracker's data types, so the tracker must define both
        // "level" and "duration".
        String[] displayedMeasurementDataTypes = new String[] {
                tracker.getDataType( "level" ).getName(),
                tracker.getDataType( "duration" ).getName()
        };
        // The third argument is "level", the same as the first entry in the priority list.
        MeasurementConfig measurementConfig = new MeasurementConfig( prioritizedMeasurementTypes, displayedMeasurementDataTypes, "level");
        return measurementConfig;
    }

    @Override
    public List<MeasurementInfo> getMeasurementInfo(Resources resources, Sample sample) {
        // The list ends up with zero, one or two entries: level if present, then duration.
        List<MeasurementInfo> measurementsInfo = new ArrayList<>();
        final Measurement levelMeasurement = sample.getMeasurement( "level" );
        final Measurement durationMeasurement = sample.getMeasurement( "duration" );
        if( levelMeasurement != null ) {
            // Level is shown as one piece of text, not as a separate value and unit.
            measurementsInfo.add( new MeasurementInfo( ScaleDataType.format(resources, levelMeasurement) ) );
        }
        if( durationMeasurement != null ) {
            final String dataValue = durationMeasurement.getValue();
            // The duration value must be whole seconds that parse as a long. For example, "90"
            // passes 90 to formatSeconds.
            measurementsInfo.add( new MeasurementInfo( DurationDataType.formatSeconds( resources, Long.parseLong(dataValue) ) ) );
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
        return TrackerInfoDefaults.$default$targetsFooterCopy(this, context);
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
        // The default value is returned as is. Unlike the weight and temperature providers,
        // nothing is passed through the data type's getValue.
        return TrackerInfoDefaults.$default$getValueForMeasurement(this, measurement, dataType);
    }

}
