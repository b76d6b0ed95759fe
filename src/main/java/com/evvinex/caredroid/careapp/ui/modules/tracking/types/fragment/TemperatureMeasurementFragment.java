/*
 * Edits a temperature in one decimal field and stores it in the data type's SI base unit,
 * accepting input in either the SI or the non-SI base unit according to the selected system.
 * Restoring converts the stored SI value into the selected unit; getValue converts the typed
 * number back to SI. getValueForPreview formats the entry in the unit it was typed in, without
 * converting it.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.types.fragment;

import android.text.InputType;
import android.view.View;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.modules.tracking.types.TemperatureDataType;
import com.evvinex.caredroid.careapp.ui.view.ClearEditText;
import com.evvinex.caredroid.careapp.utils.UnitSystem;

import javax.measure.quantity.Temperature;

import org.jscience.physics.amount.Amount;

public class TemperatureMeasurementFragment extends UnitMeasurementFragment<TemperatureDataType, Temperature> {

    private void restoreField(float temp) {
        if (!UnitSystem.isMetric(mSystem)) {
            temp = (float) Amount.valueOf(temp, getBaseUnitSI()).doubleValue(getBaseUnitNonSI());
        }
        // The displayed value is the larger of temp and 0, so a negative value is shown as 0.
        mValue.setText(getDataType().formatAndTrim(Math.max(temp, 0), null));
    }

    @Override
    public void bindView() {
        // super.bindView runs setUnitSystem, which sets the hint, and the second field is hidden
        // afterwards because temperature needs only one field.
        super.bindView();
        mValue.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        mValue2.setVisibility(View.GONE);
    }

    @Override
    public Object getValueForPreview() {
        float value = coerceToFloat(ClearEditText.getTrimmedText(mValue));

        // A NaN parse result means the field holds no usable number, so no preview is shown.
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
        mValue.setHint(UnitSystem.isMetric(mSystem) ? R.string.module_tracking_measurement_temp_c : R.string.module_tracking_measurement_temp_f);
    }

    @SuppressWarnings("unchecked")
    @Override
    public Float getValue() {
        float value = coerceToFloat(ClearEditText.getTrimmedText(mValue));

        // Zero is a valid entry here, unlike in the height fragment; only NaN gives null.
        if (Float.isNaN(value)) {
            return null;
        }

        return (float) Amount.valueOf(value, UnitSystem.isMetric(mSystem) ? getBaseUnitSI() : getBaseUnitNonSI())
                             .doubleValue(getBaseUnitSI());
    }
}
