/*
 * Binds the fragment's seven view fields from the inflated root by id and connects the flat button
 * container and the text button to the fragment's click handlers. findRequiredView fails when a
 * view is missing, and castView fails when a view has a different type. unbind nulls every field
 * and listener, and a second call throws because target is already null.
 */
package com.evvinex.caredroid.careapp.ui.modules.orders.view;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.view.SpannableTextView;

public class OrderReviewCompleteFragment_ViewBinding<T extends OrderReviewCompleteFragment> implements Unbinder {
  protected T target;

  /**
   * Kept so unbind can remove the listener from the flat button container.
   */
  private View view2131690464;

  /**
   * Kept so unbind can remove the listener from the text button.
   */
  private View view2131690466;

  @UiThread
  public OrderReviewCompleteFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.mTitle = Utils.findRequiredViewAsType(source, android.R.id.title, "field 'mTitle'", TextView.class);
    target.mSubTitle = Utils.findRequiredViewAsType(source, R.id.module_order_refill_complete_sub_title, "field 'mSubTitle'", SpannableTextView.class);
    target.mImage = Utils.findRequiredViewAsType(source, R.id.module_order_refill_complete_image, "field 'mImage'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.module_order_refill_complete_flat_button_container, "field 'mFlatButtonContainer' and method 'onFlatButtonClicked'");
    target.mFlatButtonContainer = Utils.castView(view, R.id.module_order_refill_complete_flat_button_container, "field 'mFlatButtonContainer'", FrameLayout.class);
    view2131690464 = view;
    // The debouncing listener ignores further clicks until the current one has been handled, so a
    // quick double tap cannot run the exit twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFlatButtonClicked();
      }
    });
    target.mFlatButton = Utils.findRequiredViewAsType(source, R.id.module_order_refill_complete_flat_button, "field 'mFlatButton'", Button.class);
    view = Utils.findRequiredView(source, R.id.module_order_refill_complete_button, "field 'mButton' and method 'onButtonClicked'");
    target.mButton = Utils.castView(view, R.id.module_order_refill_complete_button, "field 'mButton'", TextView.class);
    view2131690466 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onButtonClicked();
      }
    });
    target.mCancelOrder = Utils.findRequiredViewAsType(source, R.id.module_order_refill_complete_cancel_order, "field 'mCancelOrder'", SpannableTextView.class);
  }

  @CallSuper
  @Override
  public void unbind() {
    T target = this.target;
    // Guards against a second unbind, since the fields and listeners below are already gone.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mTitle = null;
    target.mSubTitle = null;
    target.mImage = null;
    target.mFlatButtonContainer = null;
    target.mFlatButton = null;
    target.mButton = null;
    target.mCancelOrder = null;

    // Removing the listeners stops late clicks from reaching a fragment whose view fields are now
    // null.
    view2131690464.setOnClickListener(null);
    view2131690464 = null;
    view2131690466.setOnClickListener(null);
    view2131690466 = null;

    this.target = null;
  }
}
