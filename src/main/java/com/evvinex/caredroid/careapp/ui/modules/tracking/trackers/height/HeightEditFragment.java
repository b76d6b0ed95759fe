/*
 * Fills the edit screen's preview text for a height tracker and sets no default sample reminder.
 * The preview shows the height measurement formatted by its height data type, or nothing when no
 * value has been entered.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.height;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.evvinex.caredroid.careapp.model.Measurement;
import com.evvinex.caredroid.careapp.model.SampleReminder;
import com.evvinex.caredroid.careapp.ui.modules.tracking.Tracker;
import com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.BaseTrackerEditFragment;
import com.evvinex.caredroid.careapp.ui.modules.tracking.types.HeightDataType;
import com.evvinex.caredroid.careapp.ui.modules.tracking.types.SampleTypes;
import com.evvinex.caredroid.careapp.ui.modules.tracking.types.UnitDataType;

import java.util.Map;

public class HeightEditFragment extends BaseTrackerEditFragment implements SampleTypes.Height {
    @Override
    public void bindPreviewView(Tracker tracker, View view, Map<String, Measurement> samples) {
        TextView previewView = (TextView) view;

        // The samples map must hold a "height" entry; only its value may be empty.
        Measurement heightSample = samples.get("height");

        UnitDataType dataType = (HeightDataType) heightSample.getDataType();

        if (TextUtils.isEmpty(heightSample.getValue())) {
            // An empty or null value clears the preview instead of being passed to the formatter.
            previewView.setText(null);
        } else {
            previewView.setText(dataType.formatValue(heightSample.getValue()));
        }
    }

    @Override
    public SampleReminder getDefaultSampleReminder() {
        return null;
    }

}
