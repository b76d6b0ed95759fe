/*
 * Edits one decimal measurement in a single text field, with the data type's unit shown beside it
 * and its name as the hint.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.types.fragment;

import android.text.InputType;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.modules.tracking.types.FloatDataType;
import com.evvinex.caredroid.careapp.ui.view.ClearEditText;
import com.evvinex.caredroid.careapp.utils.StringExt;

/**
 * A fragment which provides binding for floating numeric measurement types.
 */
public class FloatMeasurementFragment extends BaseMeasurementFragment<FloatDataType>
{
    @BindView(R.id.module_tracking_measurement_type) public TextView mUnit;
    @BindView(R.id.module_tracking_measurement_value) public EditText mValue;

    @Override
    public void bindView()
    {
        // The decimal flag lets the keyboard offer a decimal point; with no signed flag there is
        // no minus key.
        mValue.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        mValue.setOnEditorActionListener(this);
        mValue.setHint(getDataType().getName());
        mValue.addTextChangedListener(mWarningValidator);
        mUnit.setText(getDataType().getUnit());
    }

    @Override
    public void clearView()
    {
        mValue.setText(null);
    }

    @Override
    public void setFieldsFromMeasurement(final String measurementValue)
    {
        // Type-safety check of the incoming content.
        Float.parseFloat(measurementValue);

        // The parse above throws NumberFormatException on non-numeric text before the field
        // changes; StringExt.trimZeros then shapes the text shown.
        mValue.setText(StringExt.trimZeros(measurementValue));
    }

    @Override
    public int getLayoutId()
    {
        return R.layout.view_module_tracking_measurement_number;
    }

    @Override
    public Float getValue()
    {
        // Uses null rather than NaN as the default, so an empty or unparsable field reads as no
        // value.
        return coerceToFloat(ClearEditText.getTrimmedText(mValue), null);
    }
}
