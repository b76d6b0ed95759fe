/*
 * Turns a mood sample into the list of display texts the tracking screens show for it, one
 * scale-formatted entry for its mood rating. Average display and time periods keep the interface's
 * defaults.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.moodOneToTen;

import android.content.res.Resources;

import com.evvinex.caredroid.careapp.model.Measurement;
import com.evvinex.caredroid.careapp.model.Sample;
import com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.MeasurementInfo;
import com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.TrackerInfoProvider;
import com.evvinex.caredroid.careapp.ui.modules.tracking.types.SampleTypes;
import com.evvinex.caredroid.careapp.ui.modules.tracking.types.ScaleDataType;

import java.util.ArrayList;
import java.util.List;

public class MoodOneToTenInfoProvider implements TrackerInfoProvider, SampleTypes.Mood {
    @Override
    public List<MeasurementInfo> getMeasurementInfo(Resources resources, Sample sample) {
        final List<MeasurementInfo> list = new ArrayList<>();

        final Measurement measurement = sample.getMeasurement("moodOneToTen");

        // A sample without a "moodOneToTen" measurement gives an empty list.
        if (null != measurement) {
            list.add(new MeasurementInfo(ScaleDataType.format(resources, measurement)));
        }

        return list;
    }
}
