/*
 * Lists the display info for each HIV measurement present on a sample, in the fixed order count,
 * percentage, viral load, and skips any key the sample lacks.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.CD4;

import android.content.res.Resources;

import com.evvinex.caredroid.careapp.model.Measurement;
import com.evvinex.caredroid.careapp.model.Sample;
import com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.MeasurementInfo;
import com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.TrackerInfoProvider;
import com.evvinex.caredroid.careapp.ui.modules.tracking.types.SampleTypes;

import java.util.ArrayList;
import java.util.List;

public class CD4InfoProvider implements TrackerInfoProvider, SampleTypes.Hiv {

    @Override
    public List<MeasurementInfo> getMeasurementInfo(Resources resources, Sample sample) {
        final List<MeasurementInfo> measurementInfos = new ArrayList<>();
        // These lookups only test for presence. MeasurementInfo is given the sample and the key
        // rather than the Measurement object itself.
        final Measurement count = sample.getMeasurement("count");
        final Measurement percentage = sample.getMeasurement("percentage");
        final Measurement viralLoad = sample.getMeasurement("viralLoad");

        if (count != null) {
            measurementInfos.add(new MeasurementInfo(sample, "count"));
        }

        if (percentage != null) {
            measurementInfos.add(new MeasurementInfo(sample, "percentage"));
        }

        if (viralLoad != null) {
            measurementInfos.add(new MeasurementInfo(sample, "viralLoad"));
        }

        // The list is empty when the sample holds none of the three measurements.
        return measurementInfos;
    }
}
