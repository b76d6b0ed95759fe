/*
 * Holds the timestamp, measurement list and notes views of one sample row, looked up once from the
 * row view. Callers then push measurements, notes and a creation time into them. The measurement
 * list starts cleared.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.trackers;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.view.TrackingSamplesView;
import com.evvinex.caredroid.careapp.utils.DateUtils;
import com.evvinex.caredroid.careapp.utils.ViewUtils;

import java.util.List;

import org.joda.time.DateTime;

/**
 * Simple view holder for a Sample. It has a timestamp, measurements and notes.
 */
public class SampleView {

    public TextView mTimestamp;
    public TrackingSamplesView mSamples;

    public TextView mNotes;

    /**
     * The row view must contain all three ids, because clearMeasurements below uses mSamples at
     * once.
     */
    public SampleView(View view) {
        mTimestamp = view.findViewById(R.id.module_tracking_sample_time);

        mSamples = view.findViewById(R.id.module_tracking_sample_measurements_list);
        mNotes = view.findViewById(R.id.module_tracking_sample_measurement_notes);

        clearMeasurements();
    }

    private void clearMeasurements() {
        mSamples.clearMeasurements();
    }

    /**
     * Both setMeasurements overloads and addMeasurements forward straight to the
     * TrackingSamplesView.
     */
    public void addMeasurements(MeasurementInfo... infos) {
        mSamples.addMeasurements(infos);
    }

    public void setMeasurements(MeasurementInfo... infos) {
        mSamples.setMeasurements(infos);
    }

    public void setNotes(String notes) {
        mNotes.setText(notes);
        // Empty or null notes hide the notes view instead of leaving a blank line.
        ViewUtils.toggleVisibility(!TextUtils.isEmpty(notes), mNotes);
    }

    public void setTime(long created, boolean showTime) {
        // created is epoch milliseconds, read in the default time zone.
        DateTime dateTime = new DateTime(created);
        String dateText = dateTime.toString(DateUtils.MONTH_DAY_WITH_TIME_HH_MM_A);
        String dayText = DateUtils.formatMMMMd(dateTime.toLocalDate());
        // Both strings are always built, and showTime picks one, so false shows the month and day
        // without a time.
        mTimestamp.setText(!showTime ? dayText : dateText);
    }

    public void setMeasurements(List<MeasurementInfo> measurements) {
        mSamples.setMeasurements(measurements);
    }
}
