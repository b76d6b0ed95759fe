/*
 * Finds the four views PharmacyCard uses in an inflated card view and stores them in its
 * package-private fields. It also wires click listeners: the close button calls
 * onCloseButtonClicked, while both the call-to-action button and the image container call
 * onCtaButtonClicked. unbind reverses all of this and may run only once.
 */
package com.evvinex.caredroid.careapp.ui.cards;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.R;

public class PharmacyCard_ViewBinding implements Unbinder {
  private PharmacyCard target;

  private View mCloseButtonView;

  private View mCtaButtonView;

  private View mImageContainerView;

  public PharmacyCard_ViewBinding(final PharmacyCard target, View source) {
    this.target = target;

    // The required-view lookups throw when an id is missing or the view has another type, and the
    // quoted text names the field or method in that error.
    target.mImageView = Utils.findRequiredViewAsType(source, R.id.card_pharmacy_image, "field 'mImageView'", ImageView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.card_pharmacy_close, "field 'mCloseButton' and method 'onCloseButtonClicked'");
    target.mCloseButton = Utils.castView(view, R.id.card_pharmacy_close, "field 'mCloseButton'", ImageButton.class);
    mCloseButtonView = view;
    // DebouncingOnClickListener ignores a click that follows another before the main thread
    // re-enables it, so a quick double tap does not fire twice.
    mCloseButtonView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCloseButtonClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.card_pharmacy_button, "field 'mCtaButton' and method 'onCtaButtonClicked'");
    target.mCtaButton = Utils.castView(view, R.id.card_pharmacy_button, "field 'mCtaButton'", Button.class);
    mCtaButtonView = view;
    mCtaButtonView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCtaButtonClicked();
      }
    });
    target.mButtonContainer = Utils.findRequiredViewAsType(source, R.id.card_pharmacy_button_container, "field 'mButtonContainer'", ViewGroup.class);
    // The image container has no field and is kept only so unbind can remove its listener. Tapping
    // the image behaves like tapping the button.
    view = Utils.findRequiredView(source, R.id.card_pharmacy_image_container, "method 'onCtaButtonClicked'");
    mImageContainerView = view;
    mImageContainerView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCtaButtonClicked();
      }
    });
  }

  @Override
  public void unbind() {
    PharmacyCard target = this.target;
    // The first call sets target to null, so a second unbind fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mImageView = null;
    target.mCloseButton = null;
    target.mCtaButton = null;
    target.mButtonContainer = null;

    // Clearing the listeners means the views no longer reach the fragment through their anonymous
    // listener objects.
    mCloseButtonView.setOnClickListener(null);
    mCloseButtonView = null;
    mCtaButtonView.setOnClickListener(null);
    mCtaButtonView = null;
    mImageContainerView.setOnClickListener(null);
    mImageContainerView = null;
  }
}
