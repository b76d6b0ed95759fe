/*
 * Builds the preview text for an HIV tracker entry. It reads the count, percentage and viral load
 * measurements from the map by key and appends each non-empty value with its unit, one per line,
 * in that fixed order. getDefaultSampleReminder returns null rather than a reminder object.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.CD4;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.evvinex.caredroid.careapp.model.Measurement;
import com.evvinex.caredroid.careapp.model.SampleReminder;
import com.evvinex.caredroid.careapp.ui.modules.tracking.Tracker;
import com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.BaseTrackerEditFragment;
import com.evvinex.caredroid.careapp.ui.modules.tracking.types.SampleTypes;

import java.util.Map;

public class CD4EditFragment extends BaseTrackerEditFragment implements SampleTypes.Hiv {

    @Override
    public SampleReminder getDefaultSampleReminder() {
        // Returns null, so this tracker offers no default reminder object.
        return null;
    }

    @Override
    public void bindPreviewView(Tracker tracker, View view, Map<String, Measurement> measurements) {
        final TextView textView = (TextView) view;

        // The map must hold all three keys, because each result below is dereferenced through
        // getValue() without a null check.
        final Measurement countMeasurement = measurements.get("count");
        final Measurement percentageMeasurement = measurements.get("percentage");
        final Measurement viralLoadMeasurement = measurements.get("viralLoad");

        // Starts empty so that a newline is only placed between entries and never before the first
        // one. For example, an empty count with percentage "25" in unit U gives "25 U", with no
        // leading line break.
        String cd4 = "";

        if (!TextUtils.isEmpty(countMeasurement.getValue())) {
            cd4 = new StringBuilder(cd4)
                .append(countMeasurement.getValue())
                .append(" ")
                .append(countMeasurement.getDataType().getUnit())
                .toString();
        }
        if (!TextUtils.isEmpty(percentageMeasurement.getValue())) {
            if (!TextUtils.isEmpty(cd4)) {
                cd4 = cd4 + "\n";
            }
            cd4 = new StringBuilder(cd4)
                .append(percentageMeasurement.getValue())
                .append(" ")
                .append(percentageMeasurement.getDataType().getUnit())
                .toString();
        }

        if (!TextUtils.isEmpty(viralLoadMeasurement.getValue())) {
            if (!TextUtils.isEmpty(cd4)) {
                cd4 = cd4 + "\n";
            }
            cd4 = new StringBuilder(cd4)
                    .append(viralLoadMeasurement.getValue())
                    .append(" ")
                    .append(viralLoadMeasurement.getDataType().getUnit())
                    .toString();
        }

        // When all three values are empty, the view is set to an empty string.
        textView.setText(cd4);
    }
}
