package com.evvinex.caredroid.careapp.ui.modules.tracking.types;

import com.evvinex.caredroid.careapp.ui.modules.tracking.types.fragment.BaseMeasurementFragment;
import com.evvinex.caredroid.careapp.ui.modules.tracking.types.fragment.NumberMeasurementFragment;

/**
 * A whole number in the data type's unit.
 */
public class NumberDataType extends DataType {

    @Override
    public Class<? extends BaseMeasurementFragment> getFragmentClass() {
        return NumberMeasurementFragment.class;
    }
}
