/*
 * Butter Knife binding for the referral simulator, implementing Unbinder directly with no base
 * binding. The constructor finds the six required text fields and attaches a debounced click
 * listener to the save button, which calls onSaveAndQuitButtonClicked. unbind clears the fields,
 * removes that listener and drops the button reference, so the button no longer calls into the
 * activity after unbind.
 */
package com.evvinex.caredroid.careapp.ui.activity;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.view.ClearEditText;

public class ReferralSimulatorActivity_ViewBinding implements Unbinder {
  public ReferralSimulatorActivity target;

  /**
   * Keeps the save button so unbind can remove its click listener.
   */
  public View view7f0a09a9;

  @UiThread
  public ReferralSimulatorActivity_ViewBinding(ReferralSimulatorActivity target) {
    // The decor view is the root searched for every view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ReferralSimulatorActivity_ViewBinding(final ReferralSimulatorActivity target, View source) {
    this.target = target;

    View view;
    // Each field is required; a missing or wrongly typed view throws, naming the field in its
    // message.
    target.mReferral = Utils.findRequiredViewAsType(source, R.id.referral_simulator_referral, "field 'mReferral'", ClearEditText.class);
    target.mCohort = Utils.findRequiredViewAsType(source, R.id.referral_simulator_cohort, "field 'mCohort'", ClearEditText.class);
    target.mPartner = Utils.findRequiredViewAsType(source, R.id.referral_simulator_partner, "field 'mPartner'", ClearEditText.class);
    target.mSource = Utils.findRequiredViewAsType(source, R.id.referral_simulator_source, "field 'mSource'", ClearEditText.class);
    target.mMedium = Utils.findRequiredViewAsType(source, R.id.referral_simulator_medium, "field 'mMedium'", ClearEditText.class);
    target.mCampaign = Utils.findRequiredViewAsType(source, R.id.referral_simulator_campaign, "field 'mCampaign'", ClearEditText.class);
    // Also required; the message names the method the click is bound to.
    view = Utils.findRequiredView(source, R.id.referral_simulator_save_and_quit, "method 'onSaveAndQuitButtonClicked'");
    view7f0a09a9 = view;
    // Butter Knife's debouncing listener ignores further clicks arriving within the same frame, so
    // a double tap does not store and finish twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onSaveAndQuitButtonClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ReferralSimulatorActivity target = this.target;
    // A second unbind throws, because target is cleared on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mReferral = null;
    target.mCohort = null;
    target.mPartner = null;
    target.mSource = null;
    target.mMedium = null;
    target.mCampaign = null;

    // Detaches the listener before dropping the reference, so the button no longer holds the
    // activity.
    view7f0a09a9.setOnClickListener(null);
    view7f0a09a9 = null;
  }
}
