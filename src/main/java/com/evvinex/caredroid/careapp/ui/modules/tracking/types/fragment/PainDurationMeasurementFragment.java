/*
 * Uses the SI second as the base unit for pain duration entries, leaving all entry handling to
 * DurationMeasurementFragment.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.types.fragment;

import com.evvinex.caredroid.careapp.ui.modules.tracking.types.PainDurationDataType;

import javax.measure.quantity.Duration;
import javax.measure.unit.SI;
import javax.measure.unit.Unit;

public class PainDurationMeasurementFragment extends DurationMeasurementFragment<PainDurationDataType> {

    @Override
    public Unit<Duration> getBaseUnit() {
        return SI.SECOND;
    }
}
