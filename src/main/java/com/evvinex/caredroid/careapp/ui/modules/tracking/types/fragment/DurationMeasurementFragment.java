/*
 * Edits a duration as two text fields, hours and minutes, and converts between them and one number
 * in the subclass's base unit. getValue turns the fields into seconds and then into the base unit.
 * setFieldsFromMeasurement does the reverse, splitting whole minutes back into hours and minutes.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.types.fragment;

import android.text.InputFilter;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.modules.tracking.types.DurationDataType;
import com.evvinex.caredroid.careapp.ui.view.ClearEditText;

import java.util.concurrent.TimeUnit;

import javax.measure.quantity.Duration;
import javax.measure.unit.NonSI;
import javax.measure.unit.SI;
import javax.measure.unit.Unit;

import org.jscience.physics.amount.Amount;

public abstract class DurationMeasurementFragment<T extends DurationDataType> extends BaseMeasurementFragment<T>
{
    @BindView(R.id.module_tracking_measurement_type) public TextView mTypeLabel;
    @BindView(R.id.module_tracking_measurement_value_1) public EditText mValue;
    @BindView(R.id.module_tracking_measurement_value_2) public EditText mValue2;

    @Override
    public void bindView()
    {
        mTypeLabel.setText(getDataType().getName());

        mValue2.setOnEditorActionListener(this);

        mValue.setHint(R.string.module_tracking_measurement_time_hours);
        mValue2.setHint(R.string.module_tracking_measurement_time_mins);

        mValue.addTextChangedListener(mWarningValidator);
        mValue2.addTextChangedListener(mWarningValidator);

        // Hours take up to 4 digits and minutes up to 2; minutes above 59 are not rejected and are
        // simply added on.
        mValue.setFilters(new InputFilter[]{new InputFilter.LengthFilter(4)});
        mValue2.setFilters(new InputFilter[]{new InputFilter.LengthFilter(2)});
    }

    @Override
    public void clearView()
    {
        mValue.setText(null);
        mValue2.setText(null);
    }

    public abstract Unit<Duration> getBaseUnit();

    @Override
    public int getLayoutId()
    {
        return R.layout.view_module_tracking_measurement_duration;
    }

    public Number normalize(final int h, final int m)
    {
        // Example: h=1 and m=30 give 5400 seconds; a second base unit returns that long as is, any
        // other unit returns a double, e.g. 90.0 for minutes.
        final long seconds = TimeUnit.HOURS.toSeconds(h) + TimeUnit.MINUTES.toSeconds(m);
        final Unit<Duration> baseUnit = getBaseUnit();
        return baseUnit == SI.SECOND ? (Number) seconds : Amount.valueOf(seconds, SI.SECOND).doubleValue(baseUnit);
    }

    @Override
    public void setFieldsFromMeasurement(final String measurementValue)
    {
        final float rawNumericValue = Float.parseFloat(measurementValue);
        final Unit<Duration> baseUnit = getBaseUnit();

        // Convert the measurement from its base unit to seconds so we can
        // further convert to minutes.
        long seconds = baseUnit == SI.SECOND ? (long) rawNumericValue :  Amount.valueOf(rawNumericValue, baseUnit).longValue(SI.SECOND);

        // Explode the unit from seconds to metrics we can render.
        long duration = Amount.valueOf(seconds, SI.SECOND).longValue(NonSI.MINUTE);
        // Example: 5400 seconds is 90 minutes, giving 1 hour and 30 minutes; any part below a
        // whole minute is not kept.
        long hours = duration / 60;
        long minutes = duration % 60;

        // Write out the individual metrics to the input.
        if (hours != 0) mValue.setText(String.valueOf(hours));
        // A zero part leaves its field untouched, so call clearView first if old text must go.
        if (minutes != 0) mValue2.setText(String.valueOf(minutes));
    }

    @Override
    public Number getValue()
    {
        Number result = null;
        // Returns null only when both fields are empty; one empty field counts as 0, e.g. only
        // "45" in minutes gives 2700 seconds.
        if (!TextUtils.isEmpty(mValue.getText()) || !TextUtils.isEmpty(mValue2.getText()))
        {
            int hours = coerceToInt(ClearEditText.getTrimmedText(mValue));
            int minutes = coerceToInt(ClearEditText.getTrimmedText(mValue2));
            result = normalize(hours, minutes);
        }
        return result;
    }
}
