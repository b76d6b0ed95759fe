/*
 * Describes height samples to the tracking screens: the text shown for a sample's height, which
 * time ranges the history may use, and how a stored height becomes a plotted number. Averages are
 * not shown, and the history opens on three months.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.height;

import android.content.res.Resources;

import com.evvinex.caredroid.careapp.model.Measurement;
import com.evvinex.caredroid.careapp.model.Sample;
import com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.MeasurementInfo;
import com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.TimePeriod;
import com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.TrackerInfoProvider;
import com.evvinex.caredroid.careapp.ui.modules.tracking.types.DataType;
import com.evvinex.caredroid.careapp.ui.modules.tracking.types.HeightDataType;
import com.evvinex.caredroid.careapp.ui.modules.tracking.types.SampleTypes;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class HeightInfoProvider implements TrackerInfoProvider, SampleTypes.Height {
    @Override
    public List<MeasurementInfo> getMeasurementInfo(Resources resources, Sample sample) {
        final List<MeasurementInfo> list = new ArrayList<>();

        // A sample with no height measurement yields an empty list, not an error.
        final Measurement measurement = sample.getMeasurement("height");

        if (null != measurement) {

            final HeightDataType dataType = (HeightDataType) measurement.getDataType();

            list.add(new MeasurementInfo(dataType.formatValue(measurement.getValue())));
        }
        return list;
    }

    @Override
    public boolean shouldShowAverage() {
        return false;
    }

    @Override
    public TimePeriod getDefaultTimePeriod() {
        return TimePeriod.THREE_MONTHS;
    }

    @Override
    public Set<TimePeriod> getSupportedTimePeriods() {
        // A new set is built on each call, holding four periods that include the three-month
        // default returned above.
        HashSet<TimePeriod> timePeriods = new HashSet<>();

        timePeriods.add(TimePeriod.THREE_MONTHS);
        timePeriods.add(TimePeriod.SIX_MONTHS);
        timePeriods.add(TimePeriod.ONE_YEAR);
        timePeriods.add(TimePeriod.ALL);

        return timePeriods;
    }

    @Override
    public float getValueForMeasurement(Measurement measurement, DataType dataType) {
        // The interface's default conversion runs first; a NaN result is returned untouched, while
        // any other number goes through the height data type's getValue, so the dataType passed in
        // must be a HeightDataType.
        float result = TrackerInfoProvider.super.getValueForMeasurement(measurement, dataType);

        return Float.isNaN(result) ? result : ((HeightDataType) dataType).getValue(result);
    }
}
