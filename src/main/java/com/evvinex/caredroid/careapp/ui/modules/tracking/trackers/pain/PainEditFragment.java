/*
 * Builds the text preview for the pain edit screen. The pain level is formatted by ScaleDataType,
 * and the duration, stored in seconds, is formatted by DurationDataType. The two are joined by a
 * newline only when both are non-empty.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.pain;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.evvinex.caredroid.careapp.model.Measurement;
import com.evvinex.caredroid.careapp.ui.modules.tracking.Tracker;
import com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.BaseTrackerEditFragment;
import com.evvinex.caredroid.careapp.ui.modules.tracking.types.DurationDataType;
import com.evvinex.caredroid.careapp.ui.modules.tracking.types.SampleTypes;
import com.evvinex.caredroid.careapp.ui.modules.tracking.types.ScaleDataType;

import java.util.Map;

public class PainEditFragment extends BaseTrackerEditFragment implements SampleTypes.Pain {

    /**
     * Android fragments need a public no-argument constructor so the framework can recreate them.
     */
    public PainEditFragment() {
        super();
    }

    @Override
    public void bindPreviewView(Tracker tracker, View previewView, Map<String, Measurement> measurementMap) {
        final TextView textView = (TextView) previewView;
        String output = "";
        // Both keys must be in the map, or the getValue calls below throw NullPointerException.
        Measurement painLevelMeasurement = measurementMap.get("painLevel");
        Measurement durationMeasurement = measurementMap.get("duration");

        if (!TextUtils.isEmpty(painLevelMeasurement.getValue())) {
            // getResources needs the fragment to be attached; a detached fragment makes it throw
            // IllegalStateException.
            output = output + ScaleDataType.format(getResources(), painLevelMeasurement);
        }
        if (!TextUtils.isEmpty(durationMeasurement.getValue())) {
            if (!TextUtils.isEmpty(output)) {
                output = output + "\n";
            }
            // The duration value must be a whole number of seconds, for example "90" becomes 90L.
            // A non-numeric value makes Long.parseLong throw NumberFormatException.
            output = output + DurationDataType.formatSeconds(getResources(),
                    Long.parseLong(durationMeasurement.getValue()));
        }
        textView.setText(output);
    }
}
