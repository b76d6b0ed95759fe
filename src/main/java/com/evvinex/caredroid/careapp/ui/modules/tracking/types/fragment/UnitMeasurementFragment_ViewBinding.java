/*
 * Connects UnitMeasurementFragment's spinner and two text fields to views in an inflated layout
 * and releases them again. The constructor lets the base binding bind first, then looks up each
 * view by id and required type; unbind clears these three fields before the base class releases
 * its own.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.types.fragment;

import android.view.View;
import android.widget.EditText;

import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.view.HighlightSelectedSpinner;

public class UnitMeasurementFragment_ViewBinding extends BaseMeasurementFragment_ViewBinding {
  public UnitMeasurementFragment target;

  public UnitMeasurementFragment_ViewBinding(UnitMeasurementFragment target, View source) {
    super(target, source);
    this.target = target;

    target.mUnit = Utils.findRequiredViewAsType(source, R.id.module_tracking_measurement_type, "field 'mUnit'", HighlightSelectedSpinner.class);
    target.mValue = Utils.findRequiredViewAsType(source, R.id.module_tracking_measurement_value_1, "field 'mValue'", EditText.class);
    target.mValue2 = Utils.findRequiredViewAsType(source, R.id.module_tracking_measurement_value_2, "field 'mValue2'", EditText.class);
  }

  @Override
  public void unbind() {
    UnitMeasurementFragment target = this.target;
    // Throws on a second unbind, since the first one already cleared the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mUnit = null;
    target.mValue = null;
    target.mValue2 = null;

    super.unbind();
  }
}
