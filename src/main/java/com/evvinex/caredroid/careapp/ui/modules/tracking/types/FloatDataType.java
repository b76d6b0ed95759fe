package com.evvinex.caredroid.careapp.ui.modules.tracking.types;

import com.evvinex.caredroid.careapp.ui.modules.tracking.types.fragment.BaseMeasurementFragment;
import com.evvinex.caredroid.careapp.ui.modules.tracking.types.fragment.FloatMeasurementFragment;

/**
 * A decimal value in the data type's unit.
 */
public class FloatDataType extends DataType {

    @Override
    public Class<? extends BaseMeasurementFragment> getFragmentClass() {
        return FloatMeasurementFragment.class;
    }
}
