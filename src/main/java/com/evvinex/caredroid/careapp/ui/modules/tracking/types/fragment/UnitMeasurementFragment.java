/*
 * Base for measurements whose unit system the user can switch with a spinner, bound to up to two
 * text fields. mSystem holds the selected system as a spinner position. It is read from the
 * preferred system for the data type in onCreate and saved again by each setUnitSystem call.
 * Subclasses override setUnitSystem, calling this version first, to adjust hints and field layout,
 * and read mSystem when converting between the fields and stored values.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.types.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import butterknife.BindView;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.modules.tracking.types.UnitDataType;
import com.evvinex.caredroid.careapp.ui.view.HighlightSelectedSpinner;
import com.evvinex.caredroid.careapp.utils.UnitSystem;

import javax.measure.quantity.Quantity;
import javax.measure.unit.Unit;

public abstract class UnitMeasurementFragment<T extends UnitDataType<Q>, Q extends Quantity> extends BaseMeasurementFragment<T> implements
        AdapterView.OnItemSelectedListener {

    @BindView(R.id.module_tracking_measurement_type) public HighlightSelectedSpinner mUnit;

    @BindView(R.id.module_tracking_measurement_value_1) public EditText                 mValue;

    @BindView(R.id.module_tracking_measurement_value_2) public EditText                 mValue2;

    /**
     * Serves as both the spinner position and the unit system index; onItemSelected passes the
     * position straight to setUnitSystem.
     */
    public int                                mSystem;

    public Unit<Q> getBaseUnitSI() {
        return getDataType().getBaseUnitSI();
    }

    public Unit<Q> getBaseUnitNonSI() {
        return getDataType().getBaseUnitNonSI();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSystem = UnitSystem.getPreferred(getDataType().getQualifiedName());
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Skips reselection of the current system, which also keeps the setSelection call inside
        // setUnitSystem from looping back here.
        if (position != mSystem) {
            setUnitSystem(position);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        // Do nothing
    }

    @Override
    public void bindView() {
        mUnit.setAdapter(mUnit.createArrayAdapter(getResources().getStringArray(R.array.module_tracking_measurement_units)));
        // Applied after the adapter is set, so the spinner has entries to select, and before the
        // listener is attached.
        setUnitSystem(mSystem);
        mUnit.setOnItemSelectedListener(this);

        mValue.setOnEditorActionListener(this);
        mValue2.setOnEditorActionListener(this);

        mValue.addTextChangedListener(mWarningValidator);
        mValue2.addTextChangedListener(mWarningValidator);
    }

    public void setUnitSystem(int i) {
        mSystem = i;
        // Remember the chosen unit system for this data type
        UnitSystem.sPrefs.edit().putInt("unit." + getDataType().getQualifiedName(), mSystem).apply();
        // Selecting the matching spinner entry keeps the spinner in step when the change comes
        // from code.
        mUnit.setSelection(mSystem);
    }

    @Override
    public void clearView() {
        mValue.setText(null);
        mValue2.setText(null);
    }

    @Override
    public int getLayoutId() {
        return R.layout.view_module_tracking_measurement_spinner_unit;
    }
}
