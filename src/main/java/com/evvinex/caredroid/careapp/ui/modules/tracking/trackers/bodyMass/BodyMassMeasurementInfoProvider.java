/*
 * Builds the display entry for a body mass sample. When the bodyMass measurement exists,
 * BodyMassViewFragment.formatFields splits its formatted weight into value and unit, which form a
 * single MeasurementInfo; otherwise the list stays empty.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.bodyMass;

import android.content.res.Resources;

import androidx.core.util.Pair;

import com.evvinex.caredroid.careapp.model.Measurement;
import com.evvinex.caredroid.careapp.model.Sample;
import com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.MeasurementInfo;
import com.evvinex.caredroid.careapp.ui.modules.tracking.types.SampleTypes;

import java.util.ArrayList;
import java.util.List;

public class BodyMassMeasurementInfoProvider implements MeasurementInfo.Provider, SampleTypes.BodyMass {

    @Override
    public List<MeasurementInfo> getInfos(Resources resources, Sample sample) {
        List<MeasurementInfo> measurements = new ArrayList<>();

        Measurement bodyMass = sample.getMeasurement("bodyMass");
        if (bodyMass != null) {
            // The presence check must come first, because formatFields reads the measurement
            // without checking for null.
            Pair<String, String> fields = BodyMassViewFragment.formatFields(sample);
            measurements.add(new MeasurementInfo(fields.first, fields.second));
        }

        return measurements;
    }
}
