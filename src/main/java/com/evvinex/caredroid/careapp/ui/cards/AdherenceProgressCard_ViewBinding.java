/*
 * Connects an AdherenceProgressCard to its inflated layout by looking up five views by ID and
 * storing them in the card's fields. It also routes clicks on the card container to
 * onLaunchMedTracking. unbind reverses each of these steps, and it can run only once per binding.
 */
package com.evvinex.caredroid.careapp.ui.cards;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.modules.medications.adherence.TextProgressView;

public class AdherenceProgressCard_ViewBinding implements Unbinder {
  private AdherenceProgressCard target;

  private View containerView;

  /**
   * Each lookup is a required one, so a layout missing any of these IDs fails here instead of
   * leaving a null field.
   */
  public AdherenceProgressCard_ViewBinding(final AdherenceProgressCard target, View source) {
    this.target = target;

    View view;
    target.mDescription = Utils.findRequiredViewAsType(source, R.id.adherence_card_description, "field 'mDescription'", TextView.class);
    target.mEmptyImage = Utils.findRequiredViewAsType(source, R.id.adherence_card_empty_image, "field 'mEmptyImage'", ImageView.class);
    target.mProgressView = Utils.findRequiredViewAsType(source, R.id.adherence_card_progress, "field 'mProgressView'", TextProgressView.class);
    target.mAchievementImage = Utils.findRequiredViewAsType(source, R.id.adherence_card_achievement, "field 'mAchievementImage'", ImageView.class);
    target.mDosesMissed = Utils.findRequiredViewAsType(source, R.id.adherence_card_doses_missed, "field 'mDosesMissed'", TextView.class);
    view = Utils.findRequiredView(source, R.id.adherence_card_container, "method 'onLaunchMedTracking'");
    containerView = view;
    // The debouncing listener ignores rapid repeat taps, so a double tap does not open the
    // medications screen twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLaunchMedTracking();
      }
    });
  }

  @Override
  public void unbind() {
    AdherenceProgressCard target = this.target;
    // A second unbind is treated as a programming error, and the card fields are not touched
    // again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mDescription = null;
    target.mEmptyImage = null;
    target.mProgressView = null;
    target.mAchievementImage = null;
    target.mDosesMissed = null;

    // Removing the listener drops the view's reference to the card, so the card can be collected
    // even if the view lives on.
    containerView.setOnClickListener(null);
    containerView = null;
  }
}
