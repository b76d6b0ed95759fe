/*
 * One display row of a sample: a value string with an optional unit. Provider turns a sample into
 * such rows.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.trackers;

import android.content.res.Resources;

import com.evvinex.caredroid.careapp.model.Sample;
import com.evvinex.caredroid.careapp.ui.modules.tracking.types.DataType;

import java.util.List;

public class MeasurementInfo {

    /**
     * Builds the display rows of a sample (one per measurement shown).
     */
    public interface Provider {
        List<MeasurementInfo> getInfos(Resources resources, Sample sample);
    }

    public final String mValue;
    public final String mUnit;

    public MeasurementInfo(String value) {
        // The unit is left null when only a value is given.
        this(value, null);
    }

    public String getUnit() {
        return mUnit;
    }

    public String getValue() {
        return mValue;
    }

    public MeasurementInfo(final String value, final String unit) {
        this.mValue = value;
        this.mUnit = unit;
    }

    public MeasurementInfo(final Sample sample, final String key) {
        // The key must name a measurement present in the sample, since getValue is called on the
        // result directly.
        String value = sample.getMeasurement(key)
                             .getValue();
        DataType dataType = sample.getDataType(key);
        // The value and the unit both come from the data type the sample gives for this key.
        mValue = dataType.getFormattedValue(value);
        mUnit = dataType.getUnit();
    }
}
