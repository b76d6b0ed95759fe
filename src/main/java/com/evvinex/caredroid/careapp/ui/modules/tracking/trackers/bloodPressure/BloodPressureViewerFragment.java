/*
 * Viewer for blood pressure samples with two spinner choices: a combined view charting systolic
 * and diastolic together, and pulse rate on its own. In the combined choice mMeasurementType holds
 * the key "bloodPressure", which names no single measurement. Chart values, the legend, axis
 * labels and list clicks are therefore redirected to the two real types. isCombined is the one
 * test that switches each of these paths.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.bloodPressure;

import android.net.Uri;
import android.text.TextUtils;

import com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.BaseTrackerViewerFragment;
import com.evvinex.caredroid.careapp.ui.modules.tracking.types.SampleTypes;
import com.github.mikephil.charting.components.AxisBase;

import java.util.Arrays;
import java.util.List;

public class BloodPressureViewerFragment extends BaseTrackerViewerFragment implements SampleTypes.BloodPressure {

    /**
     * Spinner key for the combined view; it is not a measurement key.
     */
    private static final String BLOOD_PRESSURE = "bloodPressure";
    private static final List<String> BLOOD_PRESSURE_TYPES_LIST;
    private static final String[] BLOOD_PRESSURE_TYPES;

    static {
        // Arrays.asList gives a fixed-size list backed by this array. The array feeds the varargs
        // call in getMeasurementValues, and the list is iterated in onListItemClicked.
        BLOOD_PRESSURE_TYPES = new String[]{"systolic", "diastolic"};
        BLOOD_PRESSURE_TYPES_LIST = Arrays.asList(BLOOD_PRESSURE_TYPES);
    }

    public static BloodPressureViewerFragment newInstance(Uri identifierType) {
        return setupInstance(new BloodPressureViewerFragment(), identifierType);
    }

    @Override
    protected void setupMeasurementSpinner() {
        // mDataTypes is rebuilt so that spinner positions match its indexes. Position 0 is the
        // combined view, named by the tracker's name resource, and position 1 is pulse rate, named
        // by its data type.
        mDataTypes.clear();
        mDataTypes.add(BLOOD_PRESSURE);
        mDataTypes.add("pulseRate");

        String[] items = {
                getString(getTracker().getNameResId()),
                getTracker().getDataType("pulseRate").getName()
        };

        mSpinner.setAdapter(mSpinner.createArrayAdapter(items));
        mSpinner.setOnItemSelectedListener(this);
        mSpinner.setSelection(0, true);
        // Setting the type directly makes the fragment start in combined mode, matching the
        // selected position 0.
        mMeasurementType = mDataTypes.get(0);
    }

    @Override
    public void onSamplesChanged() {
        super.onSamplesChanged();
        // The legend is enabled only in combined mode, where two series share the chart. The null
        // check covers a chart without a legend.
        if (isCombined() && mChart.getLegend() != null)
            mChart.getLegend().setEnabled(true);
    }

    @Override
    protected GraphInfo getMeasurementValues(String... measurementTypes) {
        // In combined mode the requested types are ignored and both systolic and diastolic values
        // are fetched.
        if (isCombined()) {
            return super.getMeasurementValues(BLOOD_PRESSURE_TYPES);
        } else {
            return super.getMeasurementValues(measurementTypes);
        }
    }

    @Override
    public String getFormattedValue(float value, AxisBase axis) {
        String formatted = super.getFormattedValue(value, axis);
        // When the base formatter returns an empty label, the systolic data type formats the value
        // instead.
        return TextUtils.isEmpty(formatted) ? getTracker().getDataType("systolic").getFormattedValue(value) : formatted;
    }

    @Override
    protected boolean onListItemClicked(int position) {
        if (isCombined()) {
            // In combined mode the click is tried as systolic, then as diastolic, by swapping
            // mMeasurementType, and stops at the first type the base class handles. The finally
            // block restores the combined key on every exit, whether by return or exception.
            String currentMeasurementType = mMeasurementType;
            try {
                for (String measurementType : BLOOD_PRESSURE_TYPES_LIST) {
                    mMeasurementType = measurementType;
                    if (super.onListItemClicked(position)) {
                        return true;
                    }
                }
                return false;
            } finally {
                mMeasurementType = currentMeasurementType;
            }
        } else {
            return super.onListItemClicked(position);
        }
    }

    private boolean isCombined() {
        return BLOOD_PRESSURE.equals(mMeasurementType);
    }
}
