/*
 * Shows the blood glucose value followed by its unit in the preview TextView, or clears the view
 * when there is no value.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.bloodGlucose;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.evvinex.caredroid.careapp.model.Measurement;
import com.evvinex.caredroid.careapp.ui.modules.tracking.Tracker;
import com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.BaseTrackerEditFragment;
import com.evvinex.caredroid.careapp.ui.modules.tracking.types.SampleTypes;

import java.util.Map;

public class BloodGlucoseEditFragment extends BaseTrackerEditFragment implements SampleTypes.BloodGlucose {

    @Override
    public void bindPreviewView(Tracker tracker, View view, Map<String, Measurement> measurements) {
        final TextView textView = (TextView) view;
        // The map must contain "bloodGlucose", since the result is dereferenced without a null
        // check.
        final Measurement bloodGlucoseMeasurement = measurements.get("bloodGlucose");

        // TextUtils.isEmpty treats null and "" alike, so both clear the view rather than showing a
        // bare unit.
        if (TextUtils.isEmpty(bloodGlucoseMeasurement.getValue())) {
            textView.setText(null);
        } else {
            textView.setText(bloodGlucoseMeasurement.getValue() + " " + bloodGlucoseMeasurement.getDataType().getUnit());
        }
    }
}
