/*
 * Builds the display entries for an HIV sample. It checks the count, percentage and viral load
 * measurements and adds one MeasurementInfo for each one present, in that fixed order.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.CD4;

import android.content.res.Resources;

import com.evvinex.caredroid.careapp.model.Measurement;
import com.evvinex.caredroid.careapp.model.Sample;
import com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.MeasurementInfo;
import com.evvinex.caredroid.careapp.ui.modules.tracking.types.SampleTypes;

import java.util.ArrayList;
import java.util.List;

public class CD4MeasurementInfoProvider implements MeasurementInfo.Provider, SampleTypes.Hiv {

    @Override
    public List<MeasurementInfo> getInfos(Resources resources, Sample sample) {
        List<MeasurementInfo> measurements = new ArrayList<>();

        Measurement count = sample.getMeasurement("count");
        Measurement percentage = sample.getMeasurement("percentage");
        Measurement viralLoad = sample.getMeasurement("viralLoad");

        // Each entry is built from the sample and its key, not from the fetched Measurement, so
        // the null checks only decide which entries appear. A sample with none of the three gives
        // an empty list.
        if (count != null)
            measurements.add(new MeasurementInfo(sample, "count"));
        if (percentage != null)
            measurements.add(new MeasurementInfo(sample, "percentage"));
        if (viralLoad != null)
            measurements.add(new MeasurementInfo(sample, "viralLoad"));

        return measurements;
    }
}
