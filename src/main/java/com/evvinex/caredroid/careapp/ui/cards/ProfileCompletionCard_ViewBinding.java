/*
 * Finds the description view and six icon views in an inflated ProfileCompletionCard view and
 * stores them in its fields. It then makes the card's root view call
 * onProfileCompletionCardClickAsked with the tapped view. unbind clears all seven fields and the
 * root listener, and may be called only once.
 */
package com.evvinex.caredroid.careapp.ui.cards;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.view.RoundImageView;
import com.evvinex.caredroid.careapp.ui.view.SpannableTextView;

public class ProfileCompletionCard_ViewBinding implements Unbinder {
  private ProfileCompletionCard target;

  private View mRootView;

  public ProfileCompletionCard_ViewBinding(final ProfileCompletionCard target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing or the view is not of the requested class, and the
    // message names the field.
    target.mProfileDesc = Utils.findRequiredViewAsType(source, R.id.profile_completion_card_desc, "field 'mProfileDesc'", SpannableTextView.class);
    target.mGender = Utils.findRequiredViewAsType(source, R.id.profile_completion_card_gender_img, "field 'mGender'", RoundImageView.class);
    target.mFullName = Utils.findRequiredViewAsType(source, R.id.profile_completion_card_fullname_img, "field 'mFullName'", RoundImageView.class);
    target.mYourAddress = Utils.findRequiredViewAsType(source, R.id.profile_completion_card_your_address_img, "field 'mYourAddress'", RoundImageView.class);
    target.mYourDateOfBirth = Utils.findRequiredViewAsType(source, R.id.profile_completion_card_your_date_of_birth_img, "field 'mYourDateOfBirth'", RoundImageView.class);
    target.mAllergies = Utils.findRequiredViewAsType(source, R.id.profile_completion_card_allergies_img, "field 'mAllergies'", RoundImageView.class);
    target.mConditions = Utils.findRequiredViewAsType(source, R.id.profile_completion_card_conditions_img, "field 'mConditions'", RoundImageView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.profile_completion_card_root, "method 'onProfileCompletionCardClickAsked'");
    mRootView = view;
    // The root has no field and is kept only so unbind can detach its listener. Debouncing keeps a
    // rapid double tap from opening the onboarding modal twice.
    mRootView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onProfileCompletionCardClickAsked(p0);
      }
    });
  }

  @Override
  public void unbind() {
    ProfileCompletionCard target = this.target;
    // target is set to null before anything else is cleared, so a second call fails here instead
    // of clearing the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mProfileDesc = null;
    target.mGender = null;
    target.mFullName = null;
    target.mYourAddress = null;
    target.mYourDateOfBirth = null;
    target.mAllergies = null;
    target.mConditions = null;

    mRootView.setOnClickListener(null);
    mRootView = null;
  }
}
