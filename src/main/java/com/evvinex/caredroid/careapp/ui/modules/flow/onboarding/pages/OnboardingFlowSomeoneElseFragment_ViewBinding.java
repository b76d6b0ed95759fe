/*
 * Connects OnboardingFlowSomeoneElseFragment to its layout. The constructor looks up the button
 * list by id and stores it in the fragment. unbind clears that field and forgets the fragment.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.onboarding.pages;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.view.StaticListView;

public class OnboardingFlowSomeoneElseFragment_ViewBinding implements Unbinder {
  public OnboardingFlowSomeoneElseFragment target;

  public OnboardingFlowSomeoneElseFragment_ViewBinding(OnboardingFlowSomeoneElseFragment target,
      View source) {
    this.target = target;

    // Throws if the id is missing from the source view or the view is not a StaticListView. The
    // string argument names the field in that error.
    target.mButtonLists = Utils.findRequiredViewAsType(source, R.id.module_onboarding_flow_someone_else_buttons, "field 'mButtonLists'", StaticListView.class);
  }

  @Override public void unbind() {
    OnboardingFlowSomeoneElseFragment target = this.target;
    // Only one unbind is allowed: target is set to null right after this check, so a second call
    // throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mButtonLists = null;
  }
}
