package com.evvinex.caredroid.careapp.ui.modules.tracking.types.fragment;

import com.evvinex.caredroid.careapp.ui.modules.tracking.types.HeadacheDurationDataType;

import javax.measure.quantity.Duration;
import javax.measure.unit.SI;
import javax.measure.unit.Unit;

/**
 * An implementation for {@link DurationMeasurementFragment} that captures time with
 * its base unit set as seconds.
 */
public class HeadacheDurationMeasurementFragment
    extends DurationMeasurementFragment<HeadacheDurationDataType>
{
    /**
     * Seconds as the base unit lets normalize return whole seconds with no conversion.
     */
    @Override
    public Unit<Duration> getBaseUnit()
    {
        return SI.SECOND;
    }
}
