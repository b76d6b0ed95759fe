/*
 * Shows a body temperature reading in the tracker edit preview. It takes the "bodyTemperature"
 * measurement from the map, formats its value with the temperature data type, and sets that text
 * on the preview. When the value is empty, it clears the preview instead.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.bodyTemperature;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.evvinex.caredroid.careapp.model.Measurement;
import com.evvinex.caredroid.careapp.ui.modules.tracking.Tracker;
import com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.BaseTrackerEditFragment;
import com.evvinex.caredroid.careapp.ui.modules.tracking.types.SampleTypes;
import com.evvinex.caredroid.careapp.ui.modules.tracking.types.TemperatureDataType;

import java.util.Map;

public class BodyTemperatureEditFragment extends BaseTrackerEditFragment implements SampleTypes.BodyTemperature {

    @Override
    public void bindPreviewView(final Tracker tracker, final View previewView, final Map<String, Measurement> measurements) {
        // The preview view must be a TextView, or this cast throws.
        final TextView bodyTemperaturePreview = (TextView) previewView;
        // The map must contain a "bodyTemperature" entry, because its value and data type are read
        // without a null check.
        Measurement bodyTemperatureMeasurement = measurements.get( "bodyTemperature" );
        TemperatureDataType bodyTemperatureDataType = (TemperatureDataType) bodyTemperatureMeasurement.getDataType();
        // A null or empty value clears the text, so formatValue only sees values with content.
        if (TextUtils.isEmpty( bodyTemperatureMeasurement.getValue())) {
            bodyTemperaturePreview.setText(null);
        } else {
            final String bodyTemperatureFormattedString = (bodyTemperatureDataType).formatValue(bodyTemperatureMeasurement.getValue());
            bodyTemperaturePreview.setText(bodyTemperatureFormattedString);
        }
    }
}
