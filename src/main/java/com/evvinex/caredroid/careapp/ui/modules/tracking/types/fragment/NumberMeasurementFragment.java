/*
 * Edits a plain integer measurement in one text field, with the data type's name as the hint and
 * its unit shown in a label beside the field.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.types.fragment;

import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.modules.tracking.types.NumberDataType;
import com.evvinex.caredroid.careapp.ui.view.ClearEditText;

public class NumberMeasurementFragment extends BaseMeasurementFragment<NumberDataType> {

    @BindView(R.id.module_tracking_measurement_type) public TextView mUnit;

    @BindView(R.id.module_tracking_measurement_value) public EditText mValue;

    @Override
    public int getLayoutId() {
        return R.layout.view_module_tracking_measurement_number;
    }

    @Override
    public void bindView() {
        mValue.setOnEditorActionListener(this);
        mValue.setHint(getDataType().getName());
        mValue.addTextChangedListener(mWarningValidator);
        mUnit.setText(getDataType().getUnit());
    }

    @Override
    public void clearView() {
        mValue.setText(null);
    }

    @Override
    public Object getValue() {
        String s = ClearEditText.getTrimmedText(mValue);
        // Trimmed empty text gives null, meaning no entry; otherwise the text is parsed as a
        // base-10 int and boxed, so decimal text is not turned into a value.
        return TextUtils.isEmpty(s) ? null : Integer.valueOf(Integer.parseInt(s));
    }

    @Override
    public void setFieldsFromMeasurement(String value) {
        mValue.setText(value);
    }
}
