/*
 * Binds the someone-else fragment's button list from the inflated view on construction and clears
 * it on unbind. A second unbind throws because the target reference is already gone.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.onboarding.v2;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.view.StaticListView;

public class OnboardingFlowSomeoneElseFragment_ViewBinding implements Unbinder {
  private OnboardingFlowSomeoneElseFragment target;

  public OnboardingFlowSomeoneElseFragment_ViewBinding(OnboardingFlowSomeoneElseFragment target, View source) {
    this.target = target;

    target.mButtonLists = Utils.findRequiredViewAsType(source, R.id.module_onboarding_flow_someone_else_buttons, "field 'mButtonLists'", StaticListView.class);
  }

  @Override
  public void unbind() {
    OnboardingFlowSomeoneElseFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mButtonLists = null;
  }
}
