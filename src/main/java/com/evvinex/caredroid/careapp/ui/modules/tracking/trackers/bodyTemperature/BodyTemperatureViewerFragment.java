/*
 * Viewer for body temperature samples that converts each charted value through the sample's
 * TemperatureDataType before plotting and otherwise uses the base viewer unchanged.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.bodyTemperature;

import android.net.Uri;

import com.evvinex.caredroid.careapp.model.Measurement;
import com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.BaseTrackerViewerFragment;
import com.evvinex.caredroid.careapp.ui.modules.tracking.types.DataType;
import com.evvinex.caredroid.careapp.ui.modules.tracking.types.SampleTypes;
import com.evvinex.caredroid.careapp.ui.modules.tracking.types.TemperatureDataType;

public class BodyTemperatureViewerFragment extends BaseTrackerViewerFragment implements SampleTypes.BodyTemperature {

    public static BodyTemperatureViewerFragment newInstance(Uri identifierType) {
        return setupInstance(new BodyTemperatureViewerFragment(), identifierType);
    }

    @Override
    protected float getValueForMeasurement(Measurement measurement, DataType dataType) {
        // A NaN from the base method is passed through without conversion. Other values go through
        // TemperatureDataType.getValue, which relies on dataType being a TemperatureDataType.
        float value = super.getValueForMeasurement(measurement, dataType);

        if (Float.isNaN(value))
            return value;

        return ((TemperatureDataType) dataType).getValue(value);
    }

}
