/*
 * Connects the scan fragment's title, image and scan button from the inflated source view, and
 * attaches a debounced click listener to the button that calls onScanClicked. unbind nulls the
 * three fields and removes the listener, and a second unbind throws IllegalStateException.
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

public class OnboardingFlowScanMedicationsFragment_ViewBinding implements Unbinder {
  private OnboardingFlowScanMedicationsFragment target;

  private View view7f0a05d9;

  public OnboardingFlowScanMedicationsFragment_ViewBinding(
      final OnboardingFlowScanMedicationsFragment target, View source) {
    this.target = target;

    View view;
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.module_onboarding_flow_scan_medication_title, "field 'mTitle'", TextView.class);
    target.mImage = Utils.findRequiredViewAsType(source, R.id.module_onboarding_flow_scan_medication_image, "field 'mImage'", ImageView.class);
    // The button is looked up once and the same view serves both the mScanButton field and the
    // click listener.
    view = Utils.findRequiredView(source, R.id.module_onboarding_flow_scan_medication_scan_button, "field 'mScanButton' and method 'onScanClicked'");
    target.mScanButton = Utils.castView(view, R.id.module_onboarding_flow_scan_medication_scan_button, "field 'mScanButton'", PillButton.class);
    // Kept so unbind can detach the listener after the fragment's field has been cleared.
    view7f0a05d9 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onScanClicked();
      }
    });
  }

  @Override
  public void unbind() {
    OnboardingFlowScanMedicationsFragment target = this.target;
    // The target is cleared first, which is how a repeated unbind is detected.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitle = null;
    target.mImage = null;
    target.mScanButton = null;

    view7f0a05d9.setOnClickListener(null);
    view7f0a05d9 = null;
  }
}
