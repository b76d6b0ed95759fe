/*
 * Binds the enum fragment's spinner from the inflated view and nulls it on unbind, chaining to the
 * base binding.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.types.fragment;

import android.view.View;

import androidx.annotation.UiThread;

import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.view.HighlightSelectedSpinner;

public class EnumMeasurementFragment_ViewBinding extends BaseMeasurementFragment_ViewBinding
{
    public EnumMeasurementFragment target;

    @UiThread
    public EnumMeasurementFragment_ViewBinding(EnumMeasurementFragment target, View source)
    {
        super(target, source);

        this.target = target;

        // Throws if the view is missing or is not a HighlightSelectedSpinner.
        target.mSpinner = Utils.findRequiredViewAsType(source, R.id.module_tracking_measurement_value, "field 'mSpinner'", HighlightSelectedSpinner.class);
    }

    @Override
    public void unbind()
    {
        final EnumMeasurementFragment target = this.target;
        // Target is nulled here, so unbinding twice throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mSpinner = null;

        super.unbind();
    }
}
