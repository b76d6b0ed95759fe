/*
 * Builds the text preview for the blood-oxygen edit screen. It shows the percentage reading and
 * the pulse-rate reading, each followed by its data type's unit. When both are present they go on
 * separate lines. The base fragment handles the rest of editing; this subclass only fills the
 * preview and supplies no default reminder.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.oxygenSaturation;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.evvinex.caredroid.careapp.model.Measurement;
import com.evvinex.caredroid.careapp.model.SampleReminder;
import com.evvinex.caredroid.careapp.ui.modules.tracking.Tracker;
import com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.BaseTrackerEditFragment;
import com.evvinex.caredroid.careapp.ui.modules.tracking.types.SampleTypes;

import java.util.Map;

public class OxygenSaturationEditFragment extends BaseTrackerEditFragment implements SampleTypes.BloodOxygenation {

    @Override
    public void bindPreviewView(Tracker tracker, View previewView, Map<String, Measurement> measurementMap) {
        // The preview view must be a TextView, or this cast throws ClassCastException.
        final TextView textView = (TextView) previewView;
        String percentageValue = "";
        // Both keys must be in the map. A missing entry gives null, and the getValue call below
        // then throws NullPointerException.
        Measurement percentageMeasurement = measurementMap.get("percentage");
        Measurement pulseRateMeasurement = measurementMap.get("pulseRate");

        if (!TextUtils.isEmpty(percentageMeasurement.getValue())) {
            percentageValue = percentageValue + percentageMeasurement.getValue() + " "
                    + percentageMeasurement.getDataType().getUnit();
        }
        if (!TextUtils.isEmpty(pulseRateMeasurement.getValue())) {
            // The line break is added only when a percentage was already written. For example,
            // "97" with unit "%" and pulse "72" with unit U gives "97 %\n72 U". An empty
            // percentage gives just "72 U", with no leading newline.
            if (!TextUtils.isEmpty(percentageValue)) {
                percentageValue = percentageValue + "\n";
            }
            percentageValue = percentageValue + pulseRateMeasurement.getValue() + " "
                    + pulseRateMeasurement.getDataType().getUnit();
        }
        textView.setText(percentageValue);
    }

    @Override
    public SampleReminder getDefaultSampleReminder() {
        // No default reminder is supplied for this tracker.
        return null;
    }
}
