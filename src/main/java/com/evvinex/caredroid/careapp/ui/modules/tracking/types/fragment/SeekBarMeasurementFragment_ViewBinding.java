/*
 * Connects SeekBarMeasurementFragment's five view fields to views of an inflated layout and
 * releases them again. The constructor has the base binding bind its fields first, then looks up
 * each view by id and required type. unbind nulls these fields and then lets the base class
 * release its own, and a second call fails.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.types.fragment;

import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.R;

public class SeekBarMeasurementFragment_ViewBinding extends BaseMeasurementFragment_ViewBinding {
  public SeekBarMeasurementFragment target;

  public SeekBarMeasurementFragment_ViewBinding(SeekBarMeasurementFragment target, View source) {
    super(target, source);
    this.target = target;

    target.mTypeLabel = Utils.findRequiredViewAsType(source, R.id.module_tracking_measurement_type, "field 'mTypeLabel'", TextView.class);
    target.mSeekBar = Utils.findRequiredViewAsType(source, R.id.module_tracking_measurement_value, "field 'mSeekBar'", SeekBar.class);
    target.mStartView = Utils.findRequiredViewAsType(source, R.id.module_tracking_measurement_seekbar_thumb_start, "field 'mStartView'", TextView.class);
    target.mEndView = Utils.findRequiredViewAsType(source, R.id.module_tracking_measurement_seekbar_thumb_end, "field 'mEndView'", TextView.class);
    target.mThumbText = Utils.findRequiredViewAsType(source, R.id.module_tracking_measurement_seekbar_thumb_text, "field 'mThumbText'", TextView.class);
  }

  @Override
  public void unbind() {
    SeekBarMeasurementFragment target = this.target;
    // The cleared target marks that unbind already ran, so a repeat call throws instead of
    // clearing the fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTypeLabel = null;
    target.mSeekBar = null;
    target.mStartView = null;
    target.mEndView = null;
    target.mThumbText = null;

    super.unbind();
  }
}
