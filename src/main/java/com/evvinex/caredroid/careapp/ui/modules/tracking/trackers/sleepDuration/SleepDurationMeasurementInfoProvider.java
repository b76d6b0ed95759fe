/*
 * Turns a sleep sample's "sleepDuration" measurement, stored as hours in text, into one formatted
 * duration row; a sample without it yields an empty list.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.sleepDuration;

import android.content.res.Resources;

import com.evvinex.caredroid.careapp.model.Measurement;
import com.evvinex.caredroid.careapp.model.Sample;
import com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.MeasurementInfo;
import com.evvinex.caredroid.careapp.ui.modules.tracking.types.DurationDataType;
import com.evvinex.caredroid.careapp.ui.modules.tracking.types.SampleTypes;

import java.util.ArrayList;
import java.util.List;

import javax.measure.unit.NonSI;
import javax.measure.unit.SI;

import org.jscience.physics.amount.Amount;

public class SleepDurationMeasurementInfoProvider implements MeasurementInfo.Provider, SampleTypes.Sleep {

    @Override
    public List<MeasurementInfo> getInfos(Resources resources, Sample sample) {
        List<MeasurementInfo> measurementInfos = new ArrayList<MeasurementInfo>();
        Measurement duration = sample.getMeasurement("sleepDuration");
        if (duration != null) {
            // The hours are parsed as a float and converted to whole seconds through JScience
            // before formatting, e.g. "7.5" hours becomes 27000 seconds; text that is not a number
            // makes parseFloat throw NumberFormatException.
            String value = DurationDataType.formatSeconds(resources,
                    Amount.valueOf(Float.parseFloat(duration.getValue()), NonSI.HOUR).longValue(SI.SECOND));
            measurementInfos.add(new MeasurementInfo(value));
        }
        return measurementInfos;
    }
}
