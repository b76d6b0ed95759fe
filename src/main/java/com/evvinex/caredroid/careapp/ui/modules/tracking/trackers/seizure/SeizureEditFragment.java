/*
 * Builds the text preview for the seizure edit screen. It shows the seizure type as the name
 * resolved from the tracking registry, then the duration with its unit on a second line. The type
 * name comes from SeizureInfoProvider.getTypeName, so the preview and the detail rows resolve
 * stored enum values the same way.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.seizure;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.evvinex.caredroid.careapp.model.Measurement;
import com.evvinex.caredroid.careapp.model.SampleReminder;
import com.evvinex.caredroid.careapp.ui.modules.tracking.Tracker;
import com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.BaseTrackerEditFragment;
import com.evvinex.caredroid.careapp.ui.modules.tracking.types.SampleTypes;

import java.util.Map;

public class SeizureEditFragment extends BaseTrackerEditFragment implements SampleTypes.Seizure {

    @Override
    public void bindPreviewView(Tracker tracker, View previewView, Map<String, Measurement> measurementMap) {
        final TextView textView = (TextView) previewView;
        String typeValue = "";
        Measurement typeMeasurement = measurementMap.get("type");
        Measurement durationMeasurement = measurementMap.get("duration");
        // The variable value is reused: first it holds the type, then the duration.
        String value = typeMeasurement.getValue();

        if (!TextUtils.isEmpty(value)) {
            // Resolves the stored enum value to its display name under this fragment's tracker
            // type.
            typeValue = typeValue + SeizureInfoProvider.getTypeName(getTrackerType(), value);
        }
        value = durationMeasurement.getValue();
        if (!TextUtils.isEmpty(value)) {
            // The line break is added only when a type name was written, so a duration on its own
            // has no leading newline.
            if (!TextUtils.isEmpty(typeValue)) {
                typeValue = typeValue + "\n";
            }
            typeValue = typeValue + value + " " + durationMeasurement
                    .getDataType().getUnit();
        }
        textView.setText(typeValue);
    }

    @Override
    public SampleReminder getDefaultSampleReminder() {
        // No default reminder is supplied for this tracker.
        return null;
    }
}
