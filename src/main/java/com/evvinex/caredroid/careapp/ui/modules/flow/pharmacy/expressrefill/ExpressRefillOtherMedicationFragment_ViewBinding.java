/*
 * Binds the ordered-medications list of ExpressRefillOtherMedicationFragment from an inflated
 * layout and clears it later, following ButterKnife's Unbinder contract. The constructor runs once
 * with the root view, and unbind runs once when that view goes away.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.expressrefill;

import android.view.View;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.view.StaticListView;

public class ExpressRefillOtherMedicationFragment_ViewBinding implements Unbinder {
  public ExpressRefillOtherMedicationFragment target;

  @UiThread
  public ExpressRefillOtherMedicationFragment_ViewBinding(
      ExpressRefillOtherMedicationFragment target, View source) {
    this.target = target;

    target.mOrderedMedsList = Utils.findRequiredViewAsType(source,
        R.id.module_express_refill_where_my_meds_ordered_meds, "field 'mOrderedMedsList'", StaticListView.class);
  }

  @Override
  public void unbind() {
    ExpressRefillOtherMedicationFragment target = this.target;
    // A second unbind finds target already null and throws, so each binding may be unbound at most
    // once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mOrderedMedsList = null;
  }
}
