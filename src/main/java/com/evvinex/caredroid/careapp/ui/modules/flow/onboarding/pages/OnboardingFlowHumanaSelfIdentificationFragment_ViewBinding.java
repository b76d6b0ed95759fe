/*
 * Binds the self-identification page: the title text, plus three buttons whose clicks call the
 * fragment's debug-skip, yes and no handlers. Only the title and the debug-skip button are stored
 * on the fragment. The yes and no buttons are kept here only so unbind can remove their listeners.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.onboarding.pages;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.view.PillButton;

public final class OnboardingFlowHumanaSelfIdentificationFragment_ViewBinding implements Unbinder {
  public OnboardingFlowHumanaSelfIdentificationFragment target;

  public View debugSkipView;

  public View yesView;

  public View noView;

  @UiThread
  public OnboardingFlowHumanaSelfIdentificationFragment_ViewBinding(final OnboardingFlowHumanaSelfIdentificationFragment target,
      View source) {
    this.target = target;

    target.titleView = Utils.findRequiredViewAsType(source, R.id.module_onboarding_flow_humana_self_identification_title, "field 'titleView'", TextView.class);
    View view;
    // One view serves both as the field ctaDebugSkipButton, cast to PillButton, and as the
    // debug-skip click target.
    view = Utils.findRequiredView(source, R.id.module_onboarding_flow_humana_self_identification_cta_member_debug_skip, "field 'ctaDebugSkipButton' and method 'onHumanaMemberDebugSkipClickAsked'");
    target.ctaDebugSkipButton = Utils.castView(view, R.id.module_onboarding_flow_humana_self_identification_cta_member_debug_skip, "field 'ctaDebugSkipButton'", PillButton.class);
    debugSkipView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onHumanaMemberDebugSkipClickAsked();
      }
    });
    // Yes and no need only click handlers, so no fragment field is assigned for them.
    view = Utils.findRequiredView(source, R.id.module_onboarding_flow_humana_self_identification_cta_member_yes, "method 'onHumanaMemberYesClickAsked'");
    yesView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onHumanaMemberYesClickAsked();
      }
    });
    view = Utils.findRequiredView(source, R.id.module_onboarding_flow_humana_self_identification_cta_member_no, "method 'onHumanaMemberNoClickAsked'");
    noView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onHumanaMemberNoClickAsked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    OnboardingFlowHumanaSelfIdentificationFragment target = this.target;
    // target is nulled just below, so a repeated unbind throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // The fragment's view references are cleared first. Then each button drops its listener, which
    // had captured the fragment.
    target.titleView = null;
    target.ctaDebugSkipButton = null;

    debugSkipView.setOnClickListener(null);
    debugSkipView = null;
    yesView.setOnClickListener(null);
    yesView = null;
    noView.setOnClickListener(null);
    noView = null;
  }
}
