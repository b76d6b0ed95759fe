/*
 * Connects NumberMeasurementFragment's view fields to views in an inflated layout and releases
 * them again. The constructor lets the base binding bind its own fields first, then looks up each
 * view by id and required type; unbind clears this class's fields before handing on to the base
 * class.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.types.fragment;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.R;

public class NumberMeasurementFragment_ViewBinding extends BaseMeasurementFragment_ViewBinding {
  public NumberMeasurementFragment target;

  public NumberMeasurementFragment_ViewBinding(NumberMeasurementFragment target, View source) {
    super(target, source);
    this.target = target;

    target.mUnit = Utils.findRequiredViewAsType(source, R.id.module_tracking_measurement_type, "field 'mUnit'", TextView.class);
    target.mValue = Utils.findRequiredViewAsType(source, R.id.module_tracking_measurement_value, "field 'mValue'", EditText.class);
  }

  @Override
  public void unbind() {
    NumberMeasurementFragment target = this.target;
    // A second unbind call fails here because the first one already cleared the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mUnit = null;
    target.mValue = null;

    super.unbind();
  }
}
