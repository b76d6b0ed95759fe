/*
 * Binds the dialog's title, message and button views from the inflated layout into the fragment's
 * fields and routes button taps to onRemindMeLaterCtaClickAsked. unbind clears those fields and
 * the click listener; a second call throws because target is already null.
 */
package com.evvinex.caredroid.careapp.ui.modules.common;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.view.SpannableTextView;

public class RemindLaterDialogFragment_ViewBinding implements Unbinder {
  public RemindLaterDialogFragment target;

  public View viewCta;

  @UiThread
  public RemindLaterDialogFragment_ViewBinding(final RemindLaterDialogFragment target,
      View source) {
    this.target = target;

    target.mTitleView = Utils.findRequiredViewAsType(source, R.id.dialog_fragment_remind_me_later_title, "field 'mTitleView'", TextView.class);
    target.mMessageView = Utils.findRequiredViewAsType(source, R.id.dialog_fragment_remind_me_later_message, "field 'mMessageView'", SpannableTextView.class);
    View view = Utils.findRequiredView(source, R.id.dialog_fragment_remind_me_later_cta, "field 'mCtaView' and method 'onRemindMeLaterCtaClickAsked'");
    target.mCtaView = Utils.castView(view, R.id.dialog_fragment_remind_me_later_cta, "field 'mCtaView'", TextView.class);
    viewCta = view;
    // DebouncingOnClickListener drops rapid repeat clicks, so a quick double tap does not notify
    // the listener twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onRemindMeLaterCtaClickAsked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    RemindLaterDialogFragment target = this.target;
    // target doubles as the bound flag: null means unbind has already run.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitleView = null;
    target.mMessageView = null;
    target.mCtaView = null;

    // The button view is kept in viewCta so its click listener can be detached here.
    viewCta.setOnClickListener(null);
    viewCta = null;
  }
}
