/*
 * Shows a nausea tracker's current rating in the edit screen's preview, formatted as a scale value
 * with the fragment's resources, and sets no default sample reminder for this tracker.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.nauseaOneToTen;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.evvinex.caredroid.careapp.model.Measurement;
import com.evvinex.caredroid.careapp.model.SampleReminder;
import com.evvinex.caredroid.careapp.ui.modules.tracking.Tracker;
import com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.BaseTrackerEditFragment;
import com.evvinex.caredroid.careapp.ui.modules.tracking.types.SampleTypes;
import com.evvinex.caredroid.careapp.ui.modules.tracking.types.ScaleDataType;

import java.util.Map;

import app.util.SharedHelpers;

public class NauseaOneToTenEditFragment extends BaseTrackerEditFragment implements SampleTypes.Nausea {
    @Override
    public void bindPreviewView(Tracker tracker, View view, Map<String, Measurement> samples) {

        TextView previewView = (TextView) view;

        Measurement samp = samples.get("nauseaOneToTen");

        // The map must contain a "nauseaOneToTen" entry; an empty or null value blanks the preview
        // with an empty string instead of calling the scale formatter.
        String text = TextUtils.isEmpty(samp.getValue())
                ? ""
                : SharedHelpers.concatTwoStrings("", ScaleDataType.format(getResources(), samp));

        previewView.setText(text);
    }

    @Override
    public SampleReminder getDefaultSampleReminder() {
        return null;
    }
}
