/*
 * Binds the medication root fragment's toolbar view and its two tab title strings from the
 * inflated layout and its resources. On unbind it clears the toolbar reference.
 */
package com.evvinex.caredroid.careapp.ui.modules.medications;

import android.content.res.Resources;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.R;

public class MedicationRootFragment_ViewBinding implements Unbinder {
    private MedicationRootFragment target;

    public MedicationRootFragment_ViewBinding(MedicationRootFragment target, View source) {
        this.target = target;

        // Throws if the layout has no view with this id or the view is not a Toolbar; the message
        // names the field.
        target.mToolbar = Utils.findRequiredViewAsType(source, R.id.module_medication_root_toolbar, "field 'mToolbar'", Toolbar.class);

        Resources resources = source.getContext().getResources();
        target.mMedicationTabTitle = resources.getString(R.string.module_medication_tab_meds_list);
        target.mScheduleTabTitle = resources.getString(R.string.module_medication_tab_schedule);
    }

    @Override
    public void unbind() {
        MedicationRootFragment target = this.target;
        // Unbinding twice throws, since the first call nulls the target. The title strings stay
        // set because only the view is cleared.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.mToolbar = null;
    }
}
