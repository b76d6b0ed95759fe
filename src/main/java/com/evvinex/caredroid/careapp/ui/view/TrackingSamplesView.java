/*
 * Displays a list of measurements as a vertical stack of inflated rows, each showing a value and a
 * unit. Every setter, adder or clear updates the internal list and then rebinds. Rebinding reuses
 * existing rows by index, inflates more only when the list is longer than the row count, and hides
 * the surplus. Rows are never removed, so the view keeps as many children as the longest list it
 * has shown.
 */
package com.evvinex.caredroid.careapp.ui.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvinex.caredroid.CareDroidTheme;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.MeasurementInfo;
import com.evvinex.caredroid.careapp.utils.ViewUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TrackingSamplesView extends LinearLayout {

    /**
     * Holds its own ArrayList filled from the caller's elements, so later edits to a list passed
     * to setMeasurements do not reach this view.
     */
    public List<MeasurementInfo> mMeasurements = new ArrayList<>();

    public TrackingSamplesView(Context context) {
        super(context);
        init();
    }

    public TrackingSamplesView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TrackingSamplesView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(21)
    public TrackingSamplesView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    public void setMeasurements(List<MeasurementInfo> measurements) {
        mMeasurements.clear();
        mMeasurements.addAll(measurements);
        rebindMeasurements();
    }

    public void setMeasurements(MeasurementInfo... measurements) {
        mMeasurements.clear();
        Collections.addAll(mMeasurements, measurements);
        rebindMeasurements();
    }

    public void clearMeasurements() {
        mMeasurements.clear();
        rebindMeasurements();
    }

    public void addMeasurements(MeasurementInfo... measurements) {
        Collections.addAll(mMeasurements, measurements);
        rebindMeasurements();
    }

    private void init() {
        setOrientation(LinearLayout.VERTICAL);
    }

    private void rebindMeasurements() {
        final int nb = mMeasurements != null ? mMeasurements.size() : 0;
        for (int i = 0; i<nb; i++) {
            // Create new child if doesn't exist
            while (i >= getChildCount()) {
                // Adds rows one at a time until index i exists. Each new row starts GONE and is
                // made visible or left hidden just below.
                addNewChild();
            }
            // Bind Measurement
            View child = getChildAt(i);
            MeasurementInfo measurement = mMeasurements.get(i);
            // Row i always matches measurement i. A null entry keeps its slot but hides its row,
            // so the rows after it keep their positions.
            if (measurement == null) {
                child.setVisibility(View.GONE);
            } else {
                child.setVisibility(View.VISIBLE);
                ViewUtils.setText(child, R.id.module_tracking_sample_measurement_value, measurement.getValue(), true);
                String unit = measurement.getUnit();
                TextView unitView = (TextView) child.findViewById(R.id.module_tracking_sample_measurement_unit);
                ViewUtils.setText(unitView, unit, true);
            }
        }

        // Hide last un-used children
        for (int i = nb; i<getChildCount(); i++) {
            // For example, shrinking from three measurements to one binds row 0 and hides rows 1
            // and 2, which stay attached for reuse.
            getChildAt(i).setVisibility(GONE);
        }

        // Force refresh
        requestLayout();
        // Rows switching between GONE and VISIBLE change the height, so both a new layout pass and
        // a redraw are requested.
        invalidate();
    }

    private void addNewChild() {
        View child = CareDroidTheme.from(getContext()).inflate(R.layout.view_tracking_sample_measurement, null);
        // Starts hidden, so a freshly added row shows nothing until rebindMeasurements binds it.
        child.setVisibility(GONE);
        addView(child);
    }

}
