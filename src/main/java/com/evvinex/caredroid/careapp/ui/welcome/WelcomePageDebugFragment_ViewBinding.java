package com.evvinex.caredroid.careapp.ui.welcome;

import android.view.View;
import android.widget.CheckBox;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.debug.EndpointSelectorView;
import com.evvinex.caredroid.careapp.ui.view.CZTextInputLayoutSpinner;
import com.google.android.material.textfield.TextInputEditText;

/**
 * Binds the debug page's fields. Its @OnClick and @OnCheckedChanged handlers name no view id, so
 * there is no view to bind them to.
 */
public class WelcomePageDebugFragment_ViewBinding implements Unbinder {
  public WelcomePageDebugFragment target;

  public WelcomePageDebugFragment_ViewBinding(WelcomePageDebugFragment target, View source) {
    this.target = target;

    target.mWelcomePageDebugAddressResult = Utils.findRequiredViewAsType(source, R.id.welcome_page_debug_address_result, "field 'mWelcomePageDebugAddressResult'", TextInputEditText.class);
    target.mWelcomePageDebugPlaceId = Utils.findRequiredViewAsType(source, R.id.welcome_page_debug_place_id, "field 'mWelcomePageDebugPlaceId'", TextInputEditText.class);
    target.mSignupExperimentSelector = Utils.findRequiredViewAsType(source, R.id.welcome_page_debug_signup_experiment_selector, "field 'mSignupExperimentSelector'", CZTextInputLayoutSpinner.class);
    target.mSmartLockToggle = Utils.findRequiredViewAsType(source, R.id.welcome_page_debug_smart_lock_toggle, "field 'mSmartLockToggle'", CheckBox.class);
    target.mEndpointSelectorView = Utils.findRequiredViewAsType(source, R.id.welcome_page_debug_endpoint_selector, "field 'mEndpointSelectorView'", EndpointSelectorView.class);
  }

  @Override
  public void unbind() {
    WelcomePageDebugFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mWelcomePageDebugAddressResult = null;
    target.mWelcomePageDebugPlaceId = null;
    target.mSignupExperimentSelector = null;
    target.mSmartLockToggle = null;
    target.mEndpointSelectorView = null;
  }
}
