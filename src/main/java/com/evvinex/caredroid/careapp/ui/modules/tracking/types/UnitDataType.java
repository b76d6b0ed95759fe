/*
 * Base for measurements with physical units. Values are stored in the SI base unit and shown, or
 * read back, in either SI or the non-SI base unit, depending on the unit system preferred for this
 * measurement's qualified name. Subclasses provide the two base units and one formatter for each
 * system. formatValue and getValue convert stored text, and getFormattedValue formats a float.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.types;

import android.text.TextUtils;

import com.evvinex.caredroid.careapp.ui.modules.tracking.types.fragment.BaseMeasurementFragment;
import com.evvinex.caredroid.careapp.utils.StringExt;
import com.evvinex.caredroid.careapp.utils.UnitSystem;

import javax.measure.quantity.Quantity;
import javax.measure.unit.Unit;

import org.jscience.physics.amount.Amount;

public abstract class UnitDataType<T extends Quantity> extends DataType {

    /**
     * Only text that parses as a float goes to StringExt.trimZeros. Other text, such as a
     * unit-suffixed string coming back from formatValue, is returned unchanged.
     */
    public static String trimFloat(final String value) {
        String trimmed;
        try {
            Float.parseFloat(value);
            trimmed = StringExt.trimZeros(value);
        } catch (NumberFormatException ignored) {
            trimmed = value;
        }
        return trimmed;
    }

    public abstract String formatNonSI(Amount<T> amount);

    public String formatAndTrim(double value, String units) {
        units = TextUtils.isEmpty(units) ? "" : " " + units;
        String formatted;
        // Whole values print without decimals, so 37.0 gives "37 °C". Other values are formatted
        // to two decimals and passed through trimFloat.
        if (value == Math.round(value)) {
            formatted = (long) value + units;
        } else {
            formatted = trimFloat(String.format("%.2f", value)) + units;
        }
        return formatted;
    }

    public final String formatValue(final Object value) {
        try {
            final float floatValue = Float.parseFloat(String.valueOf(value));
            final Amount<T> amount = Amount.valueOf(floatValue, getBaseUnitSI());
            return trimFloat(isUnitSystemMetric() ? formatSI(amount) : formatNonSI(amount));
        } catch (NumberFormatException ignored) {
            return null;
        }
    }

    public abstract String formatSI(Amount<T> amount);

    @Override
    public String getFormattedValue(float value) {
        if (isUnitSystemMetric()) {
            return formatSI(Amount.valueOf(value, getBaseUnitSI()));
        } else {
            return formatNonSI(Amount.valueOf(value, getBaseUnitNonSI()));
        }
    }

    public abstract Unit<T> getBaseUnitNonSI();
    public abstract Unit<T> getBaseUnitSI();
    @Override
    public abstract Class<? extends BaseMeasurementFragment> getFragmentClass();

    @Override
    public String getUnit() {
        return (isUnitSystemMetric() ? getBaseUnitSI() : getBaseUnitNonSI()).toString();
    }

    public final int getUnitSystem() {
        return UnitSystem.getPreferred(getQualifiedName());
    }

    /**
     * Converts stored SI text into the number for the preferred system. For example, "180" cm
     * gives about 70.87 in non-metric. Text that does not parse gives NaN.
     */
    public final float getValue(final Object value) {
        try {
            final Amount<T> amount = Amount.valueOf(Float.parseFloat(String.valueOf(value)), getBaseUnitSI());
            return isUnitSystemMetric() ? (float) amount.getEstimatedValue() : (float) amount.doubleValue(getBaseUnitNonSI());
        } catch (NumberFormatException ignored) {
            return Float.NaN;
        }
    }

    public final boolean isUnitSystemMetric() {
        return UnitSystem.isMetric(getUnitSystem());
    }
}
