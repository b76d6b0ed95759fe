/*
 * Edits a weight in one decimal field and stores it in the data type's SI base unit, accepting
 * input in either the SI or the non-SI base unit according to the selected system. Restoring
 * converts the stored SI value into the selected unit before formatting; getValue converts the
 * typed number back to SI. getValueForPreview formats the entry in the unit it was typed in.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.types.fragment;

import android.text.InputType;
import android.view.View;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.modules.tracking.types.WeightDataType;
import com.evvinex.caredroid.careapp.ui.view.ClearEditText;
import com.evvinex.caredroid.careapp.utils.UnitSystem;

import javax.measure.quantity.Mass;

import org.jscience.physics.amount.Amount;

public class WeightMeasurementFragment extends UnitMeasurementFragment<WeightDataType, Mass> {

    private void restoreField(float value) {
        if (!UnitSystem.isMetric(mSystem)) {
            // Stored values are SI, so a non-metric display needs converting first; metric values
            // are shown as stored.
            value = (float) Amount.valueOf(value, getBaseUnitSI()).doubleValue(getBaseUnitNonSI());
        }

        mValue.setText(getDataType().formatAndTrim(value, null));
    }

    @Override
    public void bindView() {
        super.bindView();
        // Set after super.bindView so decimal input replaces whatever input type the layout
        // declares.
        mValue.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        mValue2.setVisibility(View.GONE);
    }

    @Override
    public Object getValueForPreview() {
        float value = coerceToFloat(ClearEditText.getTrimmedText(mValue));

        // No usable number means no preview rather than a formatted zero.
        if (Float.isNaN(value)) {
            return null;
        }

        if (UnitSystem.isMetric(mSystem)) {
            return getDataType().formatSI(Amount.valueOf(value, getBaseUnitSI()));
        } else {
            return getDataType().formatNonSI(Amount.valueOf(value, getBaseUnitNonSI()));
        }
    }

    @Override
    public void setFieldsFromMeasurement(String value) {
        restoreField(Float.parseFloat(value));
    }

    @Override
    public void setUnitSystem(int i) {
        super.setUnitSystem(i);
        mValue.setHint(UnitSystem.isMetric(mSystem) ? R.string.module_tracking_measurement_weight_kg : R.string.module_tracking_measurement_weight_lbs);
    }

    @SuppressWarnings("unchecked")
    @Override
    public Float getValue() {
        float value = coerceToFloat(ClearEditText.getTrimmedText(mValue));

        // Zero passes through as a real value; only NaN yields null.
        if (Float.isNaN(value)) {
            return null;
        }

        // Converts from the selected system's base unit; in metric mode that is already SI, so the
        // number is unchanged.
        return (float) Amount.valueOf(value, UnitSystem.isMetric(mSystem) ? getBaseUnitSI() : getBaseUnitNonSI())
                             .doubleValue(getBaseUnitSI());
    }
}
