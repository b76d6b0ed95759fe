/*
 * Shows a body mass reading in the tracker edit preview. It takes the "bodyMass" measurement from
 * the map, formats its value with the weight data type, and sets that text on the preview. When
 * the value is empty, it clears the preview instead.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.bodyMass;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.evvinex.caredroid.careapp.model.Measurement;
import com.evvinex.caredroid.careapp.ui.modules.tracking.Tracker;
import com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.BaseTrackerEditFragment;
import com.evvinex.caredroid.careapp.ui.modules.tracking.types.SampleTypes;
import com.evvinex.caredroid.careapp.ui.modules.tracking.types.WeightDataType;

import java.util.Map;

public class BodyMassEditFragment extends BaseTrackerEditFragment implements SampleTypes.BodyMass {

    @Override
    public void bindPreviewView(final Tracker tracker, final View previewView, final Map<String, Measurement> measurements) {
        // The preview view must be a TextView, or this cast throws.
        final TextView bodyMassPreview = (TextView) previewView;
        Measurement bodyMassMeasurement = measurements.get("bodyMass");
        WeightDataType bodyMassDataType = (WeightDataType) bodyMassMeasurement.getDataType();
        // A null or empty value clears the text, so formatValue is only called with a value that
        // has content.
        if (TextUtils.isEmpty(bodyMassMeasurement.getValue())) {
            bodyMassPreview.setText(null);
        } else {
            final String bodyMassFormattedString = (bodyMassDataType).formatValue(bodyMassMeasurement.getValue());
            bodyMassPreview.setText(bodyMassFormattedString);
        }
    }
}
