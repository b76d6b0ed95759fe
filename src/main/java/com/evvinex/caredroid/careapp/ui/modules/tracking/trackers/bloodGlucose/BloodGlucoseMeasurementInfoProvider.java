/*
 * Turns a blood glucose sample into display entries. The list holds one MeasurementInfo for the
 * bloodGlucose measurement when the sample has it and is empty otherwise.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.bloodGlucose;

import android.content.res.Resources;

import com.evvinex.caredroid.careapp.model.Measurement;
import com.evvinex.caredroid.careapp.model.Sample;
import com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.MeasurementInfo;
import com.evvinex.caredroid.careapp.ui.modules.tracking.types.SampleTypes;

import java.util.ArrayList;
import java.util.List;

public class BloodGlucoseMeasurementInfoProvider implements MeasurementInfo.Provider, SampleTypes.BloodGlucose {

    @Override
    public List<MeasurementInfo> getInfos(Resources resources, Sample sample) {
        List<MeasurementInfo> measurements = new ArrayList<>();

        Measurement bloodGlucose = sample.getMeasurement("bloodGlucose");
        // The fetched measurement only serves as a presence check, because the entry itself is
        // built from the sample and its key.
        if (bloodGlucose != null)
            measurements.add(new MeasurementInfo(sample, "bloodGlucose"));

        return measurements;
    }
}
