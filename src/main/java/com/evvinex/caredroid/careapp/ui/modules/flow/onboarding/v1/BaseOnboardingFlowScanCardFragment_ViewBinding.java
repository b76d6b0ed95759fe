/*
 * Binds the scan-card page's views into the fragment. The constructor looks up the icon, title and
 * scan button in the given root view, checks their types and assigns them to the fragment's
 * fields. It then sends scan clicks to onScanClicked through a debouncing listener. Those fields
 * hold views only between construction and unbind, which nulls them again.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.onboarding.v1;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.view.PillButton;

public class BaseOnboardingFlowScanCardFragment_ViewBinding implements Unbinder {
  private BaseOnboardingFlowScanCardFragment target;

  private View scanButtonView;

  public BaseOnboardingFlowScanCardFragment_ViewBinding(
      final BaseOnboardingFlowScanCardFragment target, View source) {
    this.target = target;

    View view;
    target.mIcon = Utils.findRequiredViewAsType(source, R.id.module_onboarding_flow_scan_card_header_icon, "field 'mIcon'", ImageView.class);
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.module_onboarding_flow_scan_card_title, "field 'mTitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.module_onboarding_flow_scan_card_scan_button, "field 'mScanButton' and method 'onScanClicked'");
    target.mScanButton = Utils.castView(view, R.id.module_onboarding_flow_scan_card_scan_button, "field 'mScanButton'", PillButton.class);
    scanButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onScanClicked();
      }
    });
  }

  @Override
  public void unbind() {
    // A local copy lets the fragment's fields be cleared after this.target is nulled, and a second
    // unbind fails on the check below.
    BaseOnboardingFlowScanCardFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mIcon = null;
    target.mTitle = null;
    target.mScanButton = null;

    scanButtonView.setOnClickListener(null);
    scanButtonView = null;
  }
}
