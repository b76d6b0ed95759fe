/*
 * Makes data binding use the shared MedicationEditFragmentConstraintBinder instance, returned from
 * getBindingAdapter, in place of the adapter DefaultBindingComponent supplies.
 */
package com.evvinex.caredroid.careapp.ui.modules.medications;

import com.evvinex.caredroid.careapp.ui.modules.common.DefaultBindingComponent;

public class MedicationBindingComponent extends DefaultBindingComponent {
    public MedicationEditFragmentConstraintBinder mBindingAdapter = MedicationEditFragmentConstraintBinder.getInstance();

    @Override
    public MedicationEditFragmentConstraintBinder getBindingAdapter() {
        return mBindingAdapter;
    }
}
