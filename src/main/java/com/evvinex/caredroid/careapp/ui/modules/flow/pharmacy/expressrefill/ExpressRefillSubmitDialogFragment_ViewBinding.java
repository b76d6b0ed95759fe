/*
 * Wires the four views and the clickable phone-number string of ExpressRefillSubmitDialogFragment
 * from an inflated dialog layout. It also gives the OK button a debounced listener that calls
 * onExitClicked. The constructor must run before the fragment reads those fields. unbind nulls the
 * fields and detaches the listener, and may run only once.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.expressrefill;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.view.PillButton;
import com.evvinex.caredroid.careapp.ui.view.SpannableTextView;

public class ExpressRefillSubmitDialogFragment_ViewBinding implements Unbinder {
  public ExpressRefillSubmitDialogFragment target;

  /**
   * Kept here so unbind can still detach the listener after target.mOkayBtn has been nulled.
   */
  public View okayBtnView;

  @UiThread
  public ExpressRefillSubmitDialogFragment_ViewBinding(
      final ExpressRefillSubmitDialogFragment target, View source) {
    this.target = target;

    View view;
    // One lookup serves both the field and the click handler. The description names both uses, so
    // a missing view's error points at each.
    view = Utils.findRequiredView(source, R.id.module_express_refill_submit_dialog_button_ok_thanks,
        "field 'mOkayBtn' and method 'onExitClicked'");
    target.mOkayBtn = Utils.castView(view, R.id.module_express_refill_submit_dialog_button_ok_thanks, "field 'mOkayBtn'", PillButton.class);
    okayBtnView = view;
    // DebouncingOnClickListener ignores rapid repeat taps until the first click has been handled,
    // so a double tap calls onExitClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onExitClicked();
      }
    });
    target.mDescription = Utils.findRequiredViewAsType(source, R.id.module_express_refill_flow_submit_description,
        "field 'mDescription'", TextView.class);
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.module_express_refill_submit_dialog_title,
        "field 'mTitle'", TextView.class);
    target.mPhoneNumber = Utils.findRequiredViewAsType(source, R.id.module_express_refill_submit_dialog_phone_number,
        "field 'mPhoneNumber'", SpannableTextView.class);

    // The string comes from the source view's context, so it follows that view's resources and
    // locale.
    final Context context = source.getContext();
    target.mClickablePhoneNumber = context.getResources().getString(R.string.module_express_refill_submit_dialog_phone_number_clickable);
  }

  @Override
  public void unbind() {
    ExpressRefillSubmitDialogFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mOkayBtn = null;
    target.mDescription = null;
    target.mTitle = null;
    target.mPhoneNumber = null;

    // Removing the listener drops the button's reference to the fragment that the listener
    // captured.
    okayBtnView.setOnClickListener(null);
    okayBtnView = null;
  }
}
