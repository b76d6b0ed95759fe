package com.evvinex.caredroid.careapp.ui.modules.tracking.trackers;

import com.evvinex.caredroid.careapp.model.Sample;
import com.evvinex.caredroid.careapp.ui.modules.tracking.types.DataType;

public class MeasurementInfo {
    public final String mValue;
    public final String mUnit;

    public MeasurementInfo(String value) {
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

    /**
     * Both value and unit come from the key's data type; the sample must hold a measurement for
     * that key or this throws.
     */
    public MeasurementInfo(final Sample sample, final String key) {
        String value = sample.getMeasurement(key)
                             .getValue();
        DataType dataType = sample.getDataType(key);
        mValue = dataType.getFormattedValue(value);
        mUnit = dataType.getUnit();
    }
}
