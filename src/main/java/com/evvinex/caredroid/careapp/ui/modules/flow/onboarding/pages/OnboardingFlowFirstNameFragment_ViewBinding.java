/*
 * Binds the first-name page's views and listeners from the inflated layout, and unbind clears
 * them. The name field's editor action calls onDoneAction and the continue button calls
 * onContinueClicked. Both views are kept here so unbind can remove their listeners.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.onboarding.pages;

import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.view.TextInputLayoutExt;
import com.google.android.material.textfield.TextInputEditText;

public class OnboardingFlowFirstNameFragment_ViewBinding implements Unbinder {
  public OnboardingFlowFirstNameFragment target;

  public View nameEditView;

  public View continueButtonView;

  @UiThread
  public OnboardingFlowFirstNameFragment_ViewBinding(final OnboardingFlowFirstNameFragment target,
      View source) {
    this.target = target;

    // findRequiredView and its variants fail when an id is missing or has the wrong type, so the
    // layout must contain every id bound here.
    target.mNameEditLayout = Utils.findRequiredViewAsType(source, R.id.module_onboarding_flow_first_name_edit_layout, "field 'mNameEditLayout'", TextInputLayoutExt.class);
    View view;
    view = Utils.findRequiredView(source, R.id.module_onboarding_flow_first_name_edit, "field 'mNameEdit' and method 'onDoneAction'");
    target.mNameEdit = Utils.castView(view, R.id.module_onboarding_flow_first_name_edit, "field 'mNameEdit'", TextInputEditText.class);
    nameEditView = view;
    ((TextView) view).setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView p0, int p1, KeyEvent p2) {
        // Argument order differs: the listener gives (view, actionId, event), but onDoneAction
        // takes (actionId, view), and the KeyEvent is dropped.
        return target.onDoneAction(p1, p0);
      }
    });
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.module_onboarding_flow_first_name_title, "field 'mTitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.module_onboarding_flow_first_name_continue, "method 'onContinueClicked'");
    continueButtonView = view;
    // The debouncing listener ignores rapid repeat clicks, so a quick double tap does not submit
    // twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onContinueClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    OnboardingFlowFirstNameFragment target = this.target;
    // target is nulled just below, so a second unbind throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mNameEditLayout = null;
    target.mNameEdit = null;
    target.mTitle = null;

    ((TextView) nameEditView).setOnEditorActionListener(null);
    nameEditView = null;
    // Removing listeners stops the stored views from calling back into the fragment after
    // unbinding.
    continueButtonView.setOnClickListener(null);
    continueButtonView = null;
  }
}
