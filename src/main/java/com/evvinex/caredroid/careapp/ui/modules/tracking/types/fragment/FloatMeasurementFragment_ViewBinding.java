/*
 * Binds the float fragment's unit label and value field from the inflated view and nulls them on
 * unbind, chaining to the base binding.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.types.fragment;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.R;

public class FloatMeasurementFragment_ViewBinding extends BaseMeasurementFragment_ViewBinding
{
    public FloatMeasurementFragment target;

    @UiThread
    public FloatMeasurementFragment_ViewBinding(FloatMeasurementFragment target, View source)
    {
        super(target, source);

        this.target = target;

        // Each lookup throws if its id is missing or the view has another type.
        target.mUnit = Utils.findRequiredViewAsType(source, R.id.module_tracking_measurement_type, "field 'mUnit'", TextView.class);
        target.mValue = Utils.findRequiredViewAsType(source, R.id.module_tracking_measurement_value, "field 'mValue'", EditText.class);
    }

    @Override
    public void unbind()
    {
        final FloatMeasurementFragment target = this.target;
        // Target is nulled on the first unbind, so a second call throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mUnit = null;
        target.mValue = null;

        super.unbind();
    }
}
