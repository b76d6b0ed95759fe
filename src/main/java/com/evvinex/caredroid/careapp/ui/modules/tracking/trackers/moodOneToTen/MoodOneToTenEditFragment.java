/*
 * Shows a mood tracker's current rating in the edit screen's preview, formatted as a scale value
 * with the fragment's resources. It keeps the base class's default sample reminder.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.moodOneToTen;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.evvinex.caredroid.careapp.model.Measurement;
import com.evvinex.caredroid.careapp.ui.modules.tracking.Tracker;
import com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.BaseTrackerEditFragment;
import com.evvinex.caredroid.careapp.ui.modules.tracking.types.SampleTypes;
import com.evvinex.caredroid.careapp.ui.modules.tracking.types.ScaleDataType;

import java.util.Map;

import app.util.SharedHelpers;

public class MoodOneToTenEditFragment extends BaseTrackerEditFragment implements SampleTypes.Mood {
    @Override
    public void bindPreviewView(Tracker tracker, View view, Map<String, Measurement> samples) {

        TextView previewView = (TextView) view;

        Measurement samp = samples.get("moodOneToTen");

        // The map must contain a "moodOneToTen" entry; an empty or null value gives an empty
        // string, so the preview is blanked and the scale formatter is not called.
        String text = TextUtils.isEmpty(samp.getValue())
                ? ""
                : SharedHelpers.concatTwoStrings("", ScaleDataType.format(getResources(), samp));

        previewView.setText(text);
    }
}
