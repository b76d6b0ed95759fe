/*
 * Connects the retail FAQ button to the fragment's onViewFaqClicked through a debounced click
 * listener and removes that listener on unbind; no fragment fields are assigned.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.retail.pages;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.R;

public final class RetailFaqFragment_ViewBinding implements Unbinder {
  private RetailFaqFragment target;

  private View viewFaqButton;

  public RetailFaqFragment_ViewBinding(final RetailFaqFragment target, View source) {
    this.target = target;

    View view;
    // Only a click method uses this view, so it is looked up without a type and kept in
    // viewFaqButton for unbind.
    view = Utils.findRequiredView(source, R.id.module_retail_faq_view_faq, "method 'onViewFaqClicked'");
    viewFaqButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewFaqClicked();
      }
    });
  }

  @Override
  public void unbind() {
    // Calling unbind twice throws because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    viewFaqButton.setOnClickListener(null);
    viewFaqButton = null;
  }
}
