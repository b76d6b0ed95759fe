package com.evvinex.caredroid.careapp.ui.modules.tracking.types;

import android.content.res.Resources;
import android.text.TextUtils;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.model.Measurement;
import com.evvinex.caredroid.careapp.ui.modules.tracking.types.fragment.BaseMeasurementFragment;
import com.evvinex.caredroid.careapp.ui.modules.tracking.types.fragment.SeekBarMeasurementFragment;

/**
 * A whole-number level on a fixed inclusive scale (mood, nausea, pain, headache...), entered
 * with a seek bar and charted on its own fixed range.
 */
public abstract class ScaleDataType extends DataType {

    public abstract int getMax();

    public abstract int getMin();

    @Override
    public Class<? extends BaseMeasurementFragment> getFragmentClass() {
        return SeekBarMeasurementFragment.class;
    }

    /**
     * A level on a scale has no unit: it is shown as "7/10", and an empty unit label.
     */
    @Override
    public String getUnit() {
        return "";
    }

    /**
     * The measured level against the top of its scale, e.g. "7/10". An empty value gives an empty
     * string; a measurement whose type is not a scale gives its type's usual formatting.
     */
    public static String format(final Resources resources, final Measurement measurement) {
        final String value = measurement.getValue();
        if (TextUtils.isEmpty(value)) {
            return "";
        }
        final DataType dataType = measurement.getDataType();
        if (!(dataType instanceof ScaleDataType)) {
            return dataType.getFormattedValue(value);
        }
        int level;
        try {
            level = (int) Float.parseFloat(value);
        } catch (NumberFormatException e) {
            return value;
        }
        return resources.getString(R.string.module_tracking_measurement_scale_value, level, ((ScaleDataType) dataType).getMax());
    }
}
