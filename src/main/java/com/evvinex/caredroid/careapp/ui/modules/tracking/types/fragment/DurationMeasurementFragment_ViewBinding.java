/*
 * Binds the duration fragment's type label and two value fields from the inflated view and nulls
 * them on unbind, chaining to the base binding in both steps.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.types.fragment;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.R;

public class DurationMeasurementFragment_ViewBinding extends BaseMeasurementFragment_ViewBinding
{
    public DurationMeasurementFragment target;

    @UiThread
    public DurationMeasurementFragment_ViewBinding(DurationMeasurementFragment target, View source)
    {
        super(target, source);

        this.target = target;

        // findRequiredViewAsType throws if the id is missing or the view has another type, naming
        // the field in the message.
        target.mTypeLabel = Utils.findRequiredViewAsType(source, R.id.module_tracking_measurement_type, "field 'mTypeLabel'", TextView.class);
        target.mValue = Utils.findRequiredViewAsType(source, R.id.module_tracking_measurement_value_1, "field 'mValue'", EditText.class);
        target.mValue2 = Utils.findRequiredViewAsType(source, R.id.module_tracking_measurement_value_2, "field 'mValue2'", EditText.class);
    }

    @Override
    public void unbind()
    {
        final DurationMeasurementFragment target = this.target;
        // Target is nulled on the first unbind, so a second call throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mTypeLabel = null;
        target.mValue = null;
        target.mValue2 = null;

        super.unbind();
    }
}
