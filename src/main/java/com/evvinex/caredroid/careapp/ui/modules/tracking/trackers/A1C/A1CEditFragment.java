/*
 * Edit screen behaviour for A1C samples: it fills a preview text view with the stored A1C value
 * and its unit, turns the time picker off, and offers no default reminder.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.A1C;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.evvinex.caredroid.careapp.model.Measurement;
import com.evvinex.caredroid.careapp.model.SampleReminder;
import com.evvinex.caredroid.careapp.ui.modules.tracking.Tracker;
import com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.BaseTrackerEditFragment;
import com.evvinex.caredroid.careapp.ui.modules.tracking.types.SampleTypes;

import java.util.Map;

import app.util.SharedHelpers;

public class A1CEditFragment extends BaseTrackerEditFragment implements SampleTypes.A1c {

    @Override
    public void bindPreviewView(Tracker tracker, final View previewView, final Map<String, Measurement> measurementSampleMap) {
        // The preview view passed in must itself be a TextView, or this cast throws.
        final TextView textView = (TextView) previewView;
        final Measurement measurement = measurementSampleMap.get("A1C");
        // An empty value gives a blank preview rather than a lone unit; a value of "6.5" becomes
        // "6.5", a space, then the data type's unit.
        final boolean isEmpty = TextUtils.isEmpty(measurement.getValue());
        textView.setText(isEmpty ? "" : SharedHelpers.newBuilderFrom("").append(measurement.getValue()).append(" ").append(measurement.getDataType().getUnit()).toString());
    }

    @Override
    public boolean disableTimePicker() {
        return true;
    }

    @Override
    public SampleReminder getDefaultSampleReminder() {
        // Null means no reminder is suggested when an A1C sample is edited.
        return null;
    }
}
