/*
 * Binds OrderRefillCard's refill button, routes its clicks through a debouncing listener to
 * onRequestRefillClick, and removes the listener on unbind.
 */
package com.evvinex.caredroid.careapp.ui.cards;

import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.R;

public class OrderRefillCard_ViewBinding implements Unbinder {
  private OrderRefillCard target;

  /**
   * Kept so unbind can remove the click listener after the target's field has been nulled.
   */
  private View viewRefillButton;

  public OrderRefillCard_ViewBinding(final OrderRefillCard target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.order_refill_button, "field 'mRefillButton' and method 'onRequestRefillClick'");
    target.mRefillButton = Utils.castView(view, R.id.order_refill_button, "field 'mRefillButton'", Button.class);
    viewRefillButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onRequestRefillClick();
      }
    });
  }

  @Override
  public void unbind() {
    OrderRefillCard target = this.target;
    // Calling unbind twice throws, because the first call clears the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRefillButton = null;

    viewRefillButton.setOnClickListener(null);
    viewRefillButton = null;
  }
}
