/*
 * Builds the summary lines for a sleep sample: at most one entry, holding the stored hours
 * converted to seconds and formatted with localized hour and minute words.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.sleepDuration;

import android.content.res.Resources;

import com.evvinex.caredroid.careapp.model.Measurement;
import com.evvinex.caredroid.careapp.model.Sample;
import com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.MeasurementInfo;
import com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.TrackerInfoProvider;
import com.evvinex.caredroid.careapp.ui.modules.tracking.types.DurationDataType;
import com.evvinex.caredroid.careapp.ui.modules.tracking.types.SampleTypes;

import java.util.ArrayList;
import java.util.List;

import javax.measure.unit.NonSI;
import javax.measure.unit.SI;

import org.jscience.physics.amount.Amount;

public class SleepDurationInfoProvider implements TrackerInfoProvider, SampleTypes.Sleep {

    @Override
    public List<MeasurementInfo> getMeasurementInfo(Resources resources, Sample sample) {
        final List<MeasurementInfo> info = new ArrayList<>();
        final Measurement duration = sample.getMeasurement(DURATION);
        // A sample with no sleepDuration measurement gives an empty list, not null.
        if (duration != null) {
            // The stored text is parsed as hours, so "8" becomes 28800 seconds before formatting.
            final long seconds = Amount.valueOf(Float.parseFloat(duration.getValue()), NonSI.HOUR).longValue(SI.SECOND);
            info.add(new MeasurementInfo(DurationDataType.formatSeconds(resources, seconds)));
        }
        return info;
    }
}
