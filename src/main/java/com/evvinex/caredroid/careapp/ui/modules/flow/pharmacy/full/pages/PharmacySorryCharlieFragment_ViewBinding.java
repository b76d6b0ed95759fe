/*
 * Binds the sorry page's subtitle SpannableTextView to the fragment field. The constructor throws
 * if the layout lacks it. unbind() nulls it once and throws on a repeated call.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.full.pages;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.view.SpannableTextView;

public class PharmacySorryCharlieFragment_ViewBinding implements Unbinder {
  private PharmacySorryCharlieFragment target;

  public PharmacySorryCharlieFragment_ViewBinding(PharmacySorryCharlieFragment target, View source) {
    this.target = target;

    target.mSubTitle = Utils.findRequiredViewAsType(source,
        R.id.module_pharmacy_flow_sorry_charlie_sub_title, "field 'mSubTitle'", SpannableTextView.class);
  }

  @Override
  public void unbind() {
    PharmacySorryCharlieFragment target = this.target;
    // A cleared target means unbind() already ran, so this call is rejected.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSubTitle = null;
  }
}
