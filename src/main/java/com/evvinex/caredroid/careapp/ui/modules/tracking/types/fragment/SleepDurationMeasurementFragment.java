/*
 * Uses the hour as the base unit for sleep duration entries, leaving all entry handling to
 * DurationMeasurementFragment.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.types.fragment;

import com.evvinex.caredroid.careapp.ui.modules.tracking.types.SleepDurationDataType;

import javax.measure.quantity.Duration;
import javax.measure.unit.NonSI;
import javax.measure.unit.Unit;

public class SleepDurationMeasurementFragment extends DurationMeasurementFragment<SleepDurationDataType> {

    @Override
    public Unit<Duration> getBaseUnit() {
        return NonSI.HOUR;
    }
}
