/*
 * Builds display entries for a blood pressure sample. Systolic and diastolic are merged into one
 * entry through BloodPressureInfoProvider.combineMeasurement and labelled with the systolic data
 * type's unit, and pulse rate gets its own entry. When both entries exist, the combined one comes
 * first.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.bloodPressure;

import android.content.res.Resources;

import com.evvinex.caredroid.careapp.model.Measurement;
import com.evvinex.caredroid.careapp.model.Sample;
import com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.MeasurementInfo;
import com.evvinex.caredroid.careapp.ui.modules.tracking.types.SampleTypes;

import java.util.ArrayList;
import java.util.List;

public class BloodPressureMeasurementInfoProvider implements MeasurementInfo.Provider, SampleTypes.BloodPressure {

    @Override
    public List<MeasurementInfo> getInfos(Resources resources, Sample sample) {
        List<MeasurementInfo> measurements = new ArrayList<>();

        Measurement systolic = sample.getMeasurement("systolic");
        Measurement diastolic = sample.getMeasurement("diastolic");
        Measurement pulseRate = sample.getMeasurement("pulseRate");

        // The combined text and the unit are computed before the presence check, so they are
        // worked out even when both readings are null. In that case only the entry is skipped.
        String value = BloodPressureInfoProvider.combineMeasurement(resources, systolic, diastolic);
        String unit = sample.getDataType("systolic").getUnit();

        // Either reading alone is enough to produce the combined entry.
        if (systolic != null || diastolic!= null)
            measurements.add(new MeasurementInfo(value, unit));
        if (pulseRate != null)
            measurements.add(new MeasurementInfo(sample, "pulseRate"));

        return measurements;
    }
}
