/*
 * A duration measurement stored in hours. Values are converted to seconds before the shared
 * compact formatting, and this type has its own input fragment.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.types;

import com.evvinex.caredroid.careapp.ui.modules.tracking.types.fragment.DurationMeasurementFragment;
import com.evvinex.caredroid.careapp.ui.modules.tracking.types.fragment.SleepDurationMeasurementFragment;

import javax.measure.unit.NonSI;
import javax.measure.unit.SI;

import org.jscience.physics.amount.Amount;

public class SleepDurationDataType extends DurationDataType {

    @Override
    public String getFormattedValue(float value) {
        // For example, 7.5 hours becomes 27000 seconds and shows as "7h 30m".
        return super.getFormattedValue((float) Amount.valueOf(value, NonSI.HOUR).doubleValue(SI.SECOND));
    }

    @Override
    public Class<? extends DurationMeasurementFragment> getFragmentClass() {
        return SleepDurationMeasurementFragment.class;
    }
}
