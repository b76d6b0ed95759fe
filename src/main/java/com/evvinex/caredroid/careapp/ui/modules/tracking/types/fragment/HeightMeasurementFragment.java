/*
 * Edits a height in either metric or imperial form and converts between the entry fields and one
 * stored number in the data type's SI base unit. In metric mode a single field holds a rounded
 * whole number. In imperial mode the stored value is turned into inches and split across a feet
 * field and an inch field, and getValue joins them back. Hints, focus order and the visibility of
 * the second field follow the system chosen through setUnitSystem.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.types.fragment;

import android.view.View;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.modules.tracking.types.HeightDataType;
import com.evvinex.caredroid.careapp.ui.view.ClearEditText;
import com.evvinex.caredroid.careapp.utils.UnitSystem;

import javax.measure.quantity.Length;
import javax.measure.unit.NonSI;
import javax.measure.unit.Unit;

import org.jscience.physics.amount.Amount;

public class HeightMeasurementFragment extends UnitMeasurementFragment<HeightDataType, Length> {

    /**
     * Fills the fields from a stored SI value; which branch runs depends on mSystem, so the unit
     * system must be set before restoring.
     */
    private void restoreField(float value) {
        if (UnitSystem.isMetric(mSystem)) {
            mValue.setText(String.valueOf(Math.round(value)));
        }
        else {
            // Convert to the non SI base unit
            Amount<Length> amount = Amount.valueOf(value, getBaseUnitSI()).to(getBaseUnitNonSI());

            // Round the total value (will be inches)
            long round = Math.round(amount.getEstimatedValue());

            // For a stored value that converts to 70.4 inches, rounding gives 70, so left is 5 and
            // right is 10.
            long left = round / 12; // Whole feet
            long right = round % 12; // Capture inch, ex : 64 -> 5 ft 4 inches (4 here) >>> 64 % 12 = 4
            mValue.setText(String.valueOf(left));
            mValue2.setText(String.valueOf(right));
        }
    }

    @Override
    public void setFieldsFromMeasurement(String value) {
        restoreField(Float.parseFloat(value));
    }

    @Override
    public void setUnitSystem(int i) {
        super.setUnitSystem(i);

        if (UnitSystem.isMetric(mSystem)) {
            mValue.setNextFocusDownId(View.NO_ID);
            mValue.setHint(R.string.module_tracking_measurement_length_cm);
            mValue2.setVisibility(View.GONE);
        } else {
            // In imperial mode the keyboard's next action moves from the feet field to the inch
            // field.
            mValue.setNextFocusDownId(mValue2.getId());
            mValue.setHint(R.string.module_tracking_measurement_length_ft);
            mValue2.setHint(R.string.module_tracking_measurement_length_in);
            mValue2.setVisibility(View.VISIBLE);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public Float getValue() {
        float value;

        if (UnitSystem.isMetric(mSystem)) {
            value = coerceToFloat(ClearEditText.getTrimmedText(mValue));
        } else {
            int left = coerceToInt(ClearEditText.getTrimmedText(mValue));
            int right = coerceToInt(ClearEditText.getTrimmedText(mValue2));
            value = right + (float) Amount.valueOf(left, NonSI.FOOT).doubleValue(NonSI.INCH); // 5' 4" => 64 inches
        }

        // A zero total counts as no entry in either mode, so 0 ft 0 in yields null just like
        // unparseable text.
        if (Float.isNaN(value) || value == 0) {
            return null;
        }

        Unit<Length> base = UnitSystem.isMetric(mSystem) ? getBaseUnitSI() : getBaseUnitNonSI();

        // The total is read in the base unit of the chosen system and converted to the SI base
        // unit, which is the unit restoreField expects back.
        return (float) Amount.valueOf(value, base).doubleValue(getBaseUnitSI());
    }
}
