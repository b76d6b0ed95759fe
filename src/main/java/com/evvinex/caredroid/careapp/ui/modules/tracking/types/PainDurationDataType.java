package com.evvinex.caredroid.careapp.ui.modules.tracking.types;

import com.evvinex.caredroid.careapp.ui.modules.tracking.types.fragment.DurationMeasurementFragment;
import com.evvinex.caredroid.careapp.ui.modules.tracking.types.fragment.PainDurationMeasurementFragment;

/**
 * Stored in seconds, so the shared duration formatting applies as is.
 */
public class PainDurationDataType extends DurationDataType {

    @Override
    public Class<? extends DurationMeasurementFragment> getFragmentClass() {
        return PainDurationMeasurementFragment.class;
    }
}
