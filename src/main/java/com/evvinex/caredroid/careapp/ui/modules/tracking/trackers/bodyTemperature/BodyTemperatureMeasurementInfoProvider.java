/*
 * Builds the display entry for a body temperature sample. When the measurement exists,
 * BodyTemperatureViewFragment.formatFields splits its formatted text into value and unit for a
 * single MeasurementInfo; otherwise the list is empty.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.bodyTemperature;

import android.content.res.Resources;

import androidx.core.util.Pair;

import com.evvinex.caredroid.careapp.model.Measurement;
import com.evvinex.caredroid.careapp.model.Sample;
import com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.MeasurementInfo;
import com.evvinex.caredroid.careapp.ui.modules.tracking.types.SampleTypes;

import java.util.ArrayList;
import java.util.List;

public class BodyTemperatureMeasurementInfoProvider implements MeasurementInfo.Provider, SampleTypes.BodyTemperature {

    @Override
    public List<MeasurementInfo> getInfos(Resources resources, Sample sample) {
        List<MeasurementInfo> measurements = new ArrayList<>();

        Measurement bodyTemperature = sample.getMeasurement("bodyTemperature");
        // This check has to come before formatFields, which reads the bodyTemperature measurement
        // without a null check.
        if (bodyTemperature != null) {
            Pair<String, String> fields = BodyTemperatureViewFragment.formatFields(sample);
            measurements.add(new MeasurementInfo(fields.first, fields.second));
        }

        return measurements;
    }
}
