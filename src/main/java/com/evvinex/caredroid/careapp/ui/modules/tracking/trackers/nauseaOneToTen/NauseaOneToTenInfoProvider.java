/*
 * Turns a nausea sample into the display texts the tracking screens list for it, one
 * scale-formatted entry for its rating, and turns off the average display. Time periods keep the
 * interface's defaults.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.nauseaOneToTen;

import android.content.res.Resources;

import com.evvinex.caredroid.careapp.model.Measurement;
import com.evvinex.caredroid.careapp.model.Sample;
import com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.MeasurementInfo;
import com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.TrackerInfoProvider;
import com.evvinex.caredroid.careapp.ui.modules.tracking.types.SampleTypes;
import com.evvinex.caredroid.careapp.ui.modules.tracking.types.ScaleDataType;

import java.util.ArrayList;
import java.util.List;

public class NauseaOneToTenInfoProvider implements TrackerInfoProvider, SampleTypes.Nausea {
    @Override
    public List<MeasurementInfo> getMeasurementInfo(Resources resources, Sample sample) {
        final List<MeasurementInfo> list = new ArrayList<>();

        final Measurement measurement = sample.getMeasurement("nauseaOneToTen");

        // A sample with no "nauseaOneToTen" measurement gives an empty list rather than an entry.
        if (null != measurement) {
            list.add(new MeasurementInfo(ScaleDataType.format(resources, measurement)));
        }

        return list;
    }

    @Override
    public boolean shouldShowAverage() {
        return false;
    }
}
