/*
 * Binds an AlzheimerContactCard to its layout. It fills the button field and routes taps on both
 * the button container and the contact image to onBannerClicked. Each of those two views gets its
 * own debouncing listener. unbind clears the field and both listeners, and it can run only once.
 */
package com.evvinex.caredroid.careapp.ui.cards;

import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.R;

public class AlzheimerContactCard_ViewBinding implements Unbinder {
  private AlzheimerContactCard target;

  private View ctaButtonContainer;

  private View contactImage;

  public AlzheimerContactCard_ViewBinding(final AlzheimerContactCard target, View source) {
    this.target = target;

    View view;
    target.mCtaText = Utils.findRequiredViewAsType(source, R.id.card_alzheimers_contact_button, "field 'mCtaText'", Button.class);
    view = Utils.findRequiredView(source, R.id.card_alzheimers_contact_button_container, "method 'onBannerClicked'");
    ctaButtonContainer = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBannerClicked();
      }
    });
    // The image sends the user to the same handler as the button, so both parts of the banner
    // place the same call.
    view = Utils.findRequiredView(source, R.id.card_alzheimers_contact_image, "method 'onBannerClicked'");
    contactImage = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBannerClicked();
      }
    });
  }

  @Override
  public void unbind() {
    AlzheimerContactCard target = this.target;
    // Calling unbind twice throws, because the target reference has already been cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mCtaText = null;

    // Both listeners are removed, so neither view keeps a reference to the card after unbinding.
    ctaButtonContainer.setOnClickListener(null);
    ctaButtonContainer = null;
    contactImage.setOnClickListener(null);
    contactImage = null;
  }
}
