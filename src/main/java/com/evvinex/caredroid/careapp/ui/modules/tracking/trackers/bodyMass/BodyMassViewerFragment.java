/*
 * Viewer for body mass samples that converts each charted value through the sample's
 * WeightDataType before plotting and leaves everything else to the base viewer.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.bodyMass;

import android.net.Uri;

import com.evvinex.caredroid.careapp.model.Measurement;
import com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.BaseTrackerViewerFragment;
import com.evvinex.caredroid.careapp.ui.modules.tracking.types.DataType;
import com.evvinex.caredroid.careapp.ui.modules.tracking.types.SampleTypes;
import com.evvinex.caredroid.careapp.ui.modules.tracking.types.WeightDataType;

public class BodyMassViewerFragment extends BaseTrackerViewerFragment implements SampleTypes.BodyMass {

    public static BodyMassViewerFragment newInstance(Uri identifierType) {
        return setupInstance(new BodyMassViewerFragment(), identifierType);
    }

    @Override
    protected float getValueForMeasurement(Measurement measurement, DataType dataType) {
        // A NaN from the base method is returned unchanged without conversion. Any other value
        // goes through WeightDataType.getValue, which relies on dataType being a WeightDataType.
        float value = super.getValueForMeasurement(measurement, dataType);

        if (Float.isNaN(value))
            return value;

        return ((WeightDataType) dataType).getValue(value);
    }

}
