/*
 * Height stored in centimetres, shown as whole centimetres in metric and as feet and inches
 * otherwise.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.types;

import com.evvinex.caredroid.careapp.ui.modules.tracking.types.fragment.HeightMeasurementFragment;
import com.evvinex.caredroid.careapp.ui.modules.tracking.types.fragment.UnitMeasurementFragment;

import javax.measure.quantity.Length;
import javax.measure.unit.NonSI;
import javax.measure.unit.SI;
import javax.measure.unit.Unit;

import org.jscience.physics.amount.Amount;

public class HeightDataType extends UnitDataType<Length> {

    @Override
    public String formatNonSI(final Amount<Length> amount) {
        // Rounds to whole inches before splitting. For example, 70.4 in becomes 70, which is 5
        // feet 10 inches, shown as 5' 10". Below one foot the feet part is left out, so 9 in shows
        // as 9".
        final long inches = Math.round(amount.to(getBaseUnitNonSI()).getEstimatedValue());
        final long feet = inches / 12;
        return ((feet == 0) ? "" : (feet + "' ")) + (inches % 12) + "\"";
    }

    @Override
    public String formatSI(final Amount<Length> amount) {
        // Rounds in the amount's own unit with no conversion; formatValue builds it in
        // centimetres.
        return Math.round(amount.getEstimatedValue()) + " cm";
    }

    @Override
    public Unit<Length> getBaseUnitNonSI() {
        return NonSI.INCH;
    }

    @Override
    public Unit<Length> getBaseUnitSI() {
        return SI.CENTIMETRE;
    }

    @Override
    public Class<? extends UnitMeasurementFragment> getFragmentClass() {
        return HeightMeasurementFragment.class;
    }
}
