package com.evvinex.caredroid.careapp.ui.modules.tracking.types;

import com.evvinex.caredroid.careapp.ui.modules.tracking.types.fragment.DurationMeasurementFragment;
import com.evvinex.caredroid.careapp.ui.modules.tracking.types.fragment.HeadacheDurationMeasurementFragment;

/**
 * Stored in seconds, so the shared duration formatting applies as is.
 */
public class HeadacheDurationDataType extends DurationDataType {

    @Override
    public Class<? extends DurationMeasurementFragment> getFragmentClass() {
        return HeadacheDurationMeasurementFragment.class;
    }
}
