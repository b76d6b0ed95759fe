/*
 * Shows a stored sleep duration, a decimal number of hours, in a text view. The hours are
 * converted to whole seconds and formatted by the shared duration formatter into localized hour
 * and minute words.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.sleepDuration;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.evvinex.caredroid.careapp.model.Measurement;
import com.evvinex.caredroid.careapp.ui.modules.tracking.Tracker;
import com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.BaseTrackerEditFragment;
import com.evvinex.caredroid.careapp.ui.modules.tracking.types.DurationDataType;
import com.evvinex.caredroid.careapp.ui.modules.tracking.types.SampleTypes;

import java.util.Map;

import javax.measure.unit.NonSI;
import javax.measure.unit.SI;

import org.jscience.physics.amount.Amount;

/**
 * Edit fragment for sleep duration; the preview shows the formatted duration.
 */
public class SleepDurationEditFragment extends BaseTrackerEditFragment implements SampleTypes.Sleep {

    @Override
    public void bindPreviewView(Tracker tracker, View view, Map<String, Measurement> measurements) {
        TextView textView = (TextView) view;
        Measurement measurement = measurements.get(DURATION);
        String duration = "";
        // A null or empty value leaves the text blank. Otherwise, for example, "7.5" hours becomes
        // 27000 seconds, which formats as the 7-hour and 30-minute plural strings joined by a
        // space.
        if (!TextUtils.isEmpty(measurement.getValue())) {
            // stored value is in hours
            duration = "" + DurationDataType.formatSeconds(getResources(), Amount.valueOf(Float.parseFloat(measurement.getValue()), NonSI.HOUR).longValue(SI.SECOND));
        }
        textView.setText(duration);
    }
}
