/*
 * Shows blood pressure as one combined "systolic/diastolic unit" line, built by
 * BloodPressureInfoProvider.combineMeasurement, followed by pulse rate on its own line.
 * prepareMeasurementsForCommit first takes the base class's list, then rejects a pair where only
 * one of systolic or diastolic was entered. In that case it shows an alert toast and returns null
 * in place of the list.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.bloodPressure;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.evvinex.caredroid.CareDroidToast;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.model.Measurement;
import com.evvinex.caredroid.careapp.ui.modules.tracking.Tracker;
import com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.BaseTrackerEditFragment;
import com.evvinex.caredroid.careapp.ui.modules.tracking.types.SampleTypes;
import com.evvinex.caredroid.careapp.utils.ListProcessor;

import java.util.List;
import java.util.Map;

public class BloodPressureEditFragment extends BaseTrackerEditFragment implements SampleTypes.BloodPressure {

    @Override
    public void bindPreviewView(Tracker tracker, View view, Map<String, Measurement> measurements) {
        final TextView textView = (TextView) view;

        final Measurement systolicMeasurement = measurements.get("systolic");
        final Measurement diastolicMeasurement = measurements.get("diastolic");
        final Measurement pulseRateMeasurement = measurements.get("pulseRate");

        String bloodPressure = "";
        // Either half being non-empty is enough to show the pair. A null half becomes the
        // placeholder inside combineMeasurement, so systolic "120" with a null diastolic gives
        // "120/" + placeholder + " " + unit. The unit for both halves is taken from the systolic
        // data type.
        if (!TextUtils.isEmpty(systolicMeasurement.getValue()) || !TextUtils.isEmpty(diastolicMeasurement.getValue())) {
            bloodPressure = BloodPressureInfoProvider.combineMeasurement(getResources(), systolicMeasurement, diastolicMeasurement) + " " + systolicMeasurement.getDataType().getUnit();
        }

        // Pulse rate goes on a new line only when blood pressure text already exists.
        if (!TextUtils.isEmpty(pulseRateMeasurement.getValue())) {
            if (!TextUtils.isEmpty(bloodPressure)) {
                bloodPressure = bloodPressure + "\n";
            }
            bloodPressure = new StringBuilder(bloodPressure)
                    .append(pulseRateMeasurement.getValue())
                    .append(" ")
                    .append(pulseRateMeasurement.getDataType().getUnit())
                    .toString();
        }

        textView.setText(bloodPressure);
    }

    @Override
    public List<Measurement> prepareMeasurementsForCommit() {
        // A null base result skips the check and is returned unchanged. The check also runs only
        // when ensureView() returns true.
        List<Measurement> measurements = super.prepareMeasurementsForCommit();
        if (measurements != null && ensureView()) {
            // Blood pressure specific validation
            // Either none or both systolic and diastolic should be entered (not just one)
            String error = null;
            // Collects the type key of each measurement being committed, so that the presence of
            // "systolic" and "diastolic" can be tested by key.
            List<String> types = ListProcessor.on(measurements).map(new ListProcessor.ListMapper<Measurement, String>() {
                @Override
                public String map(Measurement next) {
                    return next.getType();
                }
            }).asList();

            // The display names fill the message, with the entered half first and the missing half
            // second. With only systolic entered, the arguments are (systolicName, diastolicName).
            String systolicName = getTracker().getDataType("systolic").getName();
            String diastolicName = getTracker().getDataType("diastolic").getName();

            if (types.contains("systolic") && !types.contains("diastolic")) {
                error = getString(R.string.module_tracking_edit_validation_error_blood_pressure, systolicName, diastolicName);
            } else if (types.contains("diastolic") && !types.contains("systolic")) {
                error = getString(R.string.module_tracking_edit_validation_error_blood_pressure, diastolicName, systolicName);
            }

            if (error != null) {
                new CareDroidToast(getActivity(), error, CareDroidToast.Style.ALERT, 0).show();
                // Returning null withholds the whole list, so a valid pulse rate is not committed
                // alongside half a pressure pair.
                return null;
            }
        }
        return measurements;
    }
}
