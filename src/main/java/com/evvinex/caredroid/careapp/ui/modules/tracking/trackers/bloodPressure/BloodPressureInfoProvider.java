/*
 * Describes the blood pressure tracker to the tracking screens. Systolic and diastolic are
 * reported as one combined value, and pulse rate is reported separately. The key "bloodPressure"
 * stands for the pair in the measurement config, is expanded into BLOOD_PRESSURE_TYPES by
 * getSubMeasurementTypesOrDefault, and is the only type for which the legend is shown. The static
 * combineMeasurement is also used by BloodPressureEditFragment for its preview text, and target
 * display is enabled with footer strings from resources.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.bloodPressure;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.model.Measurement;
import com.evvinex.caredroid.careapp.model.Sample;
import com.evvinex.caredroid.careapp.ui.modules.tracking.MeasurementConfig;
import com.evvinex.caredroid.careapp.ui.modules.tracking.Tracker;
import com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.MeasurementInfo;
import com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.TrackerInfoProvider;
import com.evvinex.caredroid.careapp.ui.modules.tracking.types.DataType;
import com.evvinex.caredroid.careapp.ui.modules.tracking.types.SampleTypes;
import com.evvinex.caredroid.careapp.ui.view.HighlightSelectedSpinner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BloodPressureInfoProvider implements TrackerInfoProvider, SampleTypes.BloodPressure {

    /**
     * Joins two measurements as "first/second". A null measurement or a null value becomes the
     * placeholder string, so (120, null) gives "120/" + placeholder. An empty-string value is
     * appended as it is and is not replaced.
     */
    public static String combineMeasurement(Resources resources, Measurement measurement1, Measurement measurement2) {
        StringBuilder measurementBuilder = new StringBuilder();
        String hyphen = "/";
        String placeholder = resources.getString(R.string.module_tracking_list_value_placeholder);

        measurementBuilder.append(measurement1 == null || measurement1.getValue() == null ? placeholder : measurement1.getValue());
        measurementBuilder.append(hyphen);
        measurementBuilder.append(measurement2 == null || measurement2.getValue() == null ? placeholder : measurement2.getValue());

        return measurementBuilder.toString();
    }

    /**
     * True only for the exact string "bloodPressure". A null argument gives false, because equals
     * is called on the literal.
     */
    private boolean multiMeasurementType(String measType) {
        return "bloodPressure".equals(measType);
    }

    @Override
    public List<MeasurementInfo> getMeasurementInfo(Resources resources, Sample sample) {
        final List<MeasurementInfo> measurementInfos = new ArrayList<>();
        final Measurement systolicMeasurement = sample.getMeasurement("systolic");
        final Measurement diastolicMeasurement = sample.getMeasurement("diastolic");
        final Measurement pulseRateMeasurement = sample.getMeasurement("pulseRate");

        String bloodPressure = combineMeasurement(resources, systolicMeasurement, diastolicMeasurement);
        // The unit for the combined value always comes from the systolic data type, which is
        // looked up on the sample even when the systolic measurement itself is absent.
        String unit = sample.getDataType("systolic").getUnit();

        // One combined entry is added when at least one half is present, and the missing half
        // shows as the placeholder. Only when both are null is it left out.
        if (systolicMeasurement != null || diastolicMeasurement != null) {
            measurementInfos.add(new MeasurementInfo(
                    bloodPressure,
                    unit));
        }

        if (pulseRateMeasurement != null) {
            measurementInfos.add(new MeasurementInfo(sample, "pulseRate"));
        }

        return measurementInfos;
    }

    @Override
    public MeasurementConfig getMeasurementConfig(Tracker tracker, Context context) {
        // The headers line up with the type list: the tracker's own name for "bloodPressure" and
        // the pulse rate data type's name for "pulseRate". The constructor's last argument passes
        // "bloodPressure" again.
        String[] headers = new String[]{context.getString(tracker.getNameResId()), tracker.getDataType("pulseRate").getName()};
        return new MeasurementConfig(Arrays.asList("bloodPressure", "pulseRate"), headers, "bloodPressure");
    }

    @Override
    public String[] getSubMeasurementTypesOrDefault(String measType) {
        // For "bloodPressure" this returns the inherited BLOOD_PRESSURE_TYPES array. Any other
        // type yields a one-element array holding that type itself.
        return multiMeasurementType(measType) ? BLOOD_PRESSURE_TYPES : new String[] { measType };
    }

    @Override
    public String getYAxisFormattedValue(Tracker tracker, String measType, float value) {
        // The interface's default formatting is tried first. Only a null or empty result falls
        // back to the systolic data type's getFormattedValue, and that fallback applies for any
        // measType.
        String formattedValue = TrackerInfoProvider.super.getYAxisFormattedValue(tracker, measType, value);
        if (TextUtils.isEmpty(formattedValue)) {
            // Fall back to the systolic data type's formatting
            DataType dataType = tracker.getDataType("systolic");
            formattedValue = dataType.getFormattedValue(value);
        }
        return formattedValue;
    }

    @Override
    public boolean shouldShowLegend(HighlightSelectedSpinner sampleSpinner, String measType) {
        // show legend only when Blood Pressure is selected
        return multiMeasurementType(measType);
    }

    @Override
    public boolean shouldShowTarget() {
        // Returns true unconditionally.
        return true;
    }

    @Override
    public String targetsFooterCopy(Context context) {
        // The footer copy is read from a string resource so that it follows the locale.
        return context.getString(R.string.module_tracking_target_edit_footer_blood_pressure);
    }

    @Override
    public String targetsFooterClickablePartCopy(Context context) {
        // Supplies the clickable part of the footer copy.
        return context.getString(R.string.module_tracking_target_edit_footer_blood_pressure_clickable_part);
    }

    @Override
    public String targetsFooterClickablePartLink(Context context) {
        // Supplies the link target opened from that clickable part.
        return context.getString(R.string.module_tracking_target_edit_footer_blood_pressure_link);
    }
}
