package com.evvinex.caredroid.careapp.ui.modules.tracking.types.fragment;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.R;

/**
 * Binds the validation label shared by the measurement editors; it is optional, as not every
 * editor's layout shows one.
 */
public class BaseMeasurementFragment_ViewBinding implements Unbinder {
    public BaseMeasurementFragment target;

    public BaseMeasurementFragment_ViewBinding(BaseMeasurementFragment target, View source) {
        this.target = target;

        target.mValidatorLabel = Utils.findOptionalViewAsType(source, R.id.module_tracking_measurement_validator, "field 'mValidatorLabel'", TextView.class);
    }

    @Override
    public void unbind() {
        BaseMeasurementFragment target = this.target;
        // Unbinding twice throws; the target is cleared first so any later call fails fast.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mValidatorLabel = null;
    }
}
