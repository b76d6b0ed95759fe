/*
 * A measurement whose value is one key from a fixed list, edited with the enum fragment; key
 * display names come from the tracking registry by tracker type.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.types;

import com.evvinex.caredroid.careapp.ui.modules.tracking.TrackingRegistry;
import com.evvinex.caredroid.careapp.ui.modules.tracking.types.fragment.BaseMeasurementFragment;
import com.evvinex.caredroid.careapp.ui.modules.tracking.types.fragment.EnumMeasurementFragment;

import java.util.Arrays;
import java.util.List;

public class EnumDataType extends DataType {

    public List<String> mTypes;

    public String getEnumName(String key) {
        return TrackingRegistry.getInstance().getEnumName(mTrackerType, key);
    }

    @Override
    public Class<? extends BaseMeasurementFragment> getFragmentClass() {
        return EnumMeasurementFragment.class;
    }

    public List<String> getTypes() {
        return mTypes;
    }

    /**
     * Write-once: a second call throws IllegalStateException. Arrays.asList gives a fixed-size
     * list backed by the given array.
     */
    public void setTypes(final String[] types) {
        if (mTypes != null) {
            throw new IllegalStateException("Enum types are already defined!");
        }
        mTypes = Arrays.asList(types);
    }
}
