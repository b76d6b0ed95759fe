/*
 * Body temperature stored in degrees Celsius and shown in Celsius or Fahrenheit, depending on the
 * preferred unit system, with at most two decimals.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.types;

import com.evvinex.caredroid.careapp.ui.modules.tracking.types.fragment.TemperatureMeasurementFragment;
import com.evvinex.caredroid.careapp.ui.modules.tracking.types.fragment.UnitMeasurementFragment;

import javax.measure.quantity.Temperature;
import javax.measure.unit.NonSI;
import javax.measure.unit.SI;
import javax.measure.unit.Unit;

import org.jscience.physics.amount.Amount;

public class TemperatureDataType extends UnitDataType<Temperature> {

    @Override
    public String formatNonSI(final Amount<Temperature> amount) {
        // Converts to Fahrenheit first. For example, 37 °C gives about 98.6, which is formatted as
        // "98.60" before trimming, with the °F suffix.
        final double value = amount.to(getBaseUnitNonSI()).getEstimatedValue();
        return formatAndTrim(value, "\u00B0F");
    }

    @Override
    public String formatSI(final Amount<Temperature> amount) {
        // No conversion: the amount is read in the unit it was built with, which formatValue makes
        // Celsius.
        final double value = amount.getEstimatedValue();
        return formatAndTrim(value, "\u00B0C");
    }

    @Override
    public Unit<Temperature> getBaseUnitNonSI() {
        return NonSI.FAHRENHEIT;
    }

    @Override
    public Unit<Temperature> getBaseUnitSI() {
        return SI.CELSIUS;
    }

    @Override
    public Class<? extends UnitMeasurementFragment> getFragmentClass() {
        return TemperatureMeasurementFragment.class;
    }
}
