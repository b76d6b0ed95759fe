/*
 * Describes seizure samples to the tracking screens. Only duration is charted, the average is
 * turned off, and detail rows list the type and then the duration. The static getTypeName is
 * shared with SeizureEditFragment and resolves a stored enum value through the TrackingRegistry
 * singleton.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.seizure;

import android.content.Context;
import android.content.res.Resources;

import com.evvinex.caredroid.careapp.model.Measurement;
import com.evvinex.caredroid.careapp.model.Sample;
import com.evvinex.caredroid.careapp.ui.modules.tracking.MeasurementConfig;
import com.evvinex.caredroid.careapp.ui.modules.tracking.Tracker;
import com.evvinex.caredroid.careapp.ui.modules.tracking.TrackingRegistry;
import com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.MeasurementInfo;
import com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.TrackerInfoProvider;
import com.evvinex.caredroid.careapp.ui.modules.tracking.types.SampleTypes;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SeizureInfoProvider implements TrackerInfoProvider, SampleTypes.Seizure {

    /**
     * The result depends entirely on the registry's entries for trackerType and enumValue.
     */
    public static String getTypeName(final String trackerType, final String enumValue) {
        return TrackingRegistry.getInstance().getEnumName(trackerType, enumValue);
    }

    @Override
    public boolean shouldShowAverage() {
        // No average is shown for seizure data.
        return false;
    }

    @Override
    public MeasurementConfig getMeasurementConfig(Tracker tracker, Context context) {
        // Only duration is charted; the seizure type appears only in the detail rows.
        return new MeasurementConfig(Collections.singletonList("duration"), null,
                "duration");
    }

    @Override
    public List<MeasurementInfo> getMeasurementInfo(final Resources resources, final Sample sample) {
        List<MeasurementInfo> measurementInfoList = new ArrayList<>();
        final Measurement typeMeasurement = sample.getMeasurement("type");
        final Measurement durationMeasurement = sample.getMeasurement("duration");

        if (typeMeasurement != null) {
            // The (String) null cast selects the constructor whose first parameter is a String. A
            // bare null would match both this and the (Sample, String) constructor and fail to
            // compile. The row carries no label, only the resolved type name, and
            // sample.getTracker() must be non-null.
            measurementInfoList.add(new MeasurementInfo((String) null, getTypeName(sample.getTracker().getType(),
                    typeMeasurement.getValue())));
        }
        if (durationMeasurement != null) {
            // Unlike the type row, the duration row is built from the sample and its key.
            measurementInfoList.add(new MeasurementInfo(sample, "duration"));
        }
        return measurementInfoList;
    }
}
