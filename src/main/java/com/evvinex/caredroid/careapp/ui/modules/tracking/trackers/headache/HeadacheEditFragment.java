/*
 * Builds the headache preview text from the "level" and "duration" measurements. The level is
 * formatted as a scale value and the duration from seconds, with a newline between them when both
 * are present. If neither has a value, the preview shows empty text. Both entries must be in the
 * map, because their values are read without a null check.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.headache;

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

public class HeadacheEditFragment extends BaseTrackerEditFragment implements SampleTypes.Headache {

    @Override
    public void bindPreviewView(final Tracker tracker, final View previewView, final Map<String, Measurement> measurements) {
        final TextView headachePreview = (TextView) previewView;
        // Starts as an empty string so each part can be appended in turn. The final setText always
        // receives a non-null string.
        String headacheFormattedString = "";
        Measurement levelMeasurement = measurements.get( "level" );
        Measurement durationMeasurement = measurements.get( "duration" );
        if (!TextUtils.isEmpty( levelMeasurement.getValue())) {
            headacheFormattedString +=  ScaleDataType.format(getResources(), levelMeasurement);
        }
        if (!TextUtils.isEmpty(durationMeasurement.getValue())) {
            // Adds a newline only if the level text was added, so a duration-only preview does not
            // start with a blank line.
            if (!TextUtils.isEmpty(headacheFormattedString)) {
                headacheFormattedString += "\n";
            }
            // The duration is stored as whole seconds and must parse as a long. For example,
            // "5400" passes 5400 to formatSeconds.
            headacheFormattedString += DurationDataType.formatSeconds(getResources(), Long.parseLong(durationMeasurement.getValue()));
        }
        headachePreview.setText( headacheFormattedString );
    }

}
