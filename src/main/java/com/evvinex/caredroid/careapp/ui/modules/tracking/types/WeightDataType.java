/*
 * Describes mass measurements for tracking, with kilograms as the SI base unit and pounds as the
 * non-SI unit, and ties them to the weight edit fragment.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.types;

import androidx.annotation.NonNull;

import com.evvinex.caredroid.careapp.ui.modules.tracking.types.fragment.UnitMeasurementFragment;
import com.evvinex.caredroid.careapp.ui.modules.tracking.types.fragment.WeightMeasurementFragment;

import javax.measure.quantity.Mass;
import javax.measure.unit.NonSI;
import javax.measure.unit.SI;
import javax.measure.unit.Unit;

import org.jscience.physics.amount.Amount;

public class WeightDataType extends UnitDataType<Mass>
{
    @Override
    public String formatNonSI(@NonNull final Amount<Mass> baseValue)
    {
        // Converts the amount to pounds first, then passes the estimated value and the "lbs"
        // suffix to formatAndTrim.
        return formatAndTrim(
            baseValue.to(getBaseUnitNonSI()).getEstimatedValue(),
            "lbs");
    }

    @Override
    public String formatSI(@NonNull final Amount<Mass> baseValue)
    {
        // Formats the estimated value without any conversion, so the amount is expected to be in
        // kilograms already.
        return formatAndTrim(
            baseValue.getEstimatedValue(),
            "kg");
    }

    @Override
    public Unit<Mass> getBaseUnitNonSI()
    {
        return NonSI.POUND;
    }

    @Override
    public Unit<Mass> getBaseUnitSI()
    {
        return SI.KILOGRAM;
    }

    @Override
    public Class<? extends UnitMeasurementFragment> getFragmentClass()
    {
        return WeightMeasurementFragment.class;
    }
}
