/*
 * Builds the display rows for a seizure sample: one row naming the seizure type, looked up from
 * the tracker type and the stored value, and one row for the duration measurement, each added only
 * when that measurement is present.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.seizure;

import android.content.res.Resources;

import com.evvinex.caredroid.careapp.model.Measurement;
import com.evvinex.caredroid.careapp.model.Sample;
import com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.MeasurementInfo;
import com.evvinex.caredroid.careapp.ui.modules.tracking.types.SampleTypes;

import java.util.ArrayList;
import java.util.List;

public class SeizureMeasurementInfoProvider implements MeasurementInfo.Provider, SampleTypes.Seizure {

    @Override
    public List<MeasurementInfo> getInfos(Resources resources, Sample sample) {
        List<MeasurementInfo> measurementInfos = new ArrayList<MeasurementInfo>();
        Measurement type = sample.getMeasurement("type");
        Measurement duration = sample.getMeasurement("duration");
        if (type != null) {
            // The label is null, so this row shows only the type name.
            measurementInfos.add(new MeasurementInfo((String) null, SeizureInfoProvider.getTypeName(sample.getTracker().getType(), type.getValue())));
        }
        if (duration != null) {
            measurementInfos.add(new MeasurementInfo(sample, "duration"));
        }
        return measurementInfos;
    }
}
