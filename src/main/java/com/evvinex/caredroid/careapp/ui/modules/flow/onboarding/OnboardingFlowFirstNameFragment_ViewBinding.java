/*
 * Connects OnboardingFlowFirstNameFragment's fields and handlers to its inflated views with
 * ButterKnife. The constructor looks up the title, name layout and name edit, throwing if any is
 * missing or of the wrong type. It routes the edit's editor actions to onDoneAction() and the
 * continue view's clicks to onContinueClicked(). unbind() undoes all of this once, leaving the
 * fragment's view fields null.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.onboarding;

import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.view.TextInputLayoutExt;
import com.google.android.material.textfield.TextInputEditText;

public class OnboardingFlowFirstNameFragment_ViewBinding implements Unbinder {
  private OnboardingFlowFirstNameFragment target;

  /**
   * Kept only so unbind() can detach the listeners set on these views.
   */
  private View nameEditView;

  private View continueView;

  public OnboardingFlowFirstNameFragment_ViewBinding(final OnboardingFlowFirstNameFragment target,
      View source) {
    this.target = target;

    target.mNameEditLayout = Utils.findRequiredViewAsType(source, R.id.module_onboarding_flow_first_name_edit_layout, "field 'mNameEditLayout'", TextInputLayoutExt.class);
    View view;
    view = Utils.findRequiredView(source, R.id.module_onboarding_flow_first_name_edit, "field 'mNameEdit' and method 'onDoneAction'");
    target.mNameEdit = Utils.castView(view, R.id.module_onboarding_flow_first_name_edit, "field 'mNameEdit'", TextInputEditText.class);
    nameEditView = view;
    ((TextView) view).setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
        // Only actionId is passed on; the KeyEvent is dropped.
        return target.onDoneAction(actionId);
      }
    });
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.module_onboarding_flow_first_name_title, "field 'mTitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.module_onboarding_flow_first_name_continue, "method 'onContinueClicked'");
    continueView = view;
    // The debouncing listener ignores repeated clicks that arrive in quick succession, so a burst
    // of taps reaches onContinueClicked() once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onContinueClicked();
      }
    });
  }

  @Override
  public void unbind() {
    OnboardingFlowFirstNameFragment target = this.target;
    // A second unbind() throws, because the first one clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mNameEditLayout = null;
    target.mNameEdit = null;
    target.mTitle = null;

    ((TextView) nameEditView).setOnEditorActionListener(null);
    nameEditView = null;

    continueView.setOnClickListener(null);
    continueView = null;
  }
}
