/*
 * Binds the eleven view fields of PharmacyPartnerIdentificationFragment from its layout and gives
 * four views debounced click listeners. The continue button calls onContinueClicked, while the
 * scan button, card image container and card edit button all call onScanIdentificationCardClicked.
 * Two of the clickable views are also stored as fragment fields; the other two are held only here.
 * unbind nulls all eleven fields, removes the four listeners, and throws IllegalStateException if
 * it runs twice.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.full.pages;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.view.PillButton;

public class PharmacyPartnerIdentificationFragment_ViewBinding implements Unbinder {
  public PharmacyPartnerIdentificationFragment target;

  /**
   * These four clickable views are kept so unbind can detach their listeners.
   * cardImageContainerView and cardEditBtnView have no matching field on the fragment.
   */
  public View continueBtnView;
  public View scanBtnView;
  public View cardImageContainerView;
  public View cardEditBtnView;

  @UiThread
  public PharmacyPartnerIdentificationFragment_ViewBinding(
      final PharmacyPartnerIdentificationFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is missing or the view is not of the given class, so
    // a layout change fails at bind time rather than at first use.
    target.mHeaderIcon = Utils.findRequiredViewAsType(source, R.id.module_pharmacy_partner_identification_header_icon,
        "field 'mHeaderIcon'", ImageView.class);
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.module_pharmacy_partner_identification_title,
        "field 'mTitle'", TextView.class);
    target.mSubtitle = Utils.findRequiredViewAsType(source, R.id.module_pharmacy_partner_identification_subtitle,
        "field 'mSubtitle'", TextView.class);
    target.mCardDescription = Utils.findRequiredViewAsType(source, R.id.module_pharmacy_partner_card_description,
        "field 'mCardDescription'", TextView.class);
    target.mCardFront = Utils.findRequiredViewAsType(source, R.id.module_pharmacy_partner_card_front,
        "field 'mCardFront'", ImageView.class);
    target.mCardBack = Utils.findRequiredViewAsType(source, R.id.module_pharmacy_partner_card_back,
        "field 'mCardBack'", ImageView.class);
    // One lookup supplies both the mCardContinueBtn field and its click handler.
    view = Utils.findRequiredView(source, R.id.module_pharmacy_partner_card_continue_btn,
        "field 'mCardContinueBtn' and method 'onContinueClicked'");
    target.mCardContinueBtn = Utils.castView(view, R.id.module_pharmacy_partner_card_continue_btn, "field 'mCardContinueBtn'", PillButton.class);
    continueBtnView = view;
    // Debounced: rapid repeat taps are ignored until the first click has been handled, so one
    // burst of taps calls onContinueClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onContinueClicked();
      }
    });
    target.mCardContainer = Utils.findRequiredViewAsType(source, R.id.module_pharmacy_partner_card_container,
        "field 'mCardContainer'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.module_pharmacy_partner_identification_scan_btn,
        "field 'mScanBtn' and method 'onScanIdentificationCardClicked'");
    // The cast to PillButton must succeed, or binding throws before any later view is bound.
    target.mScanBtn = Utils.castView(view, R.id.module_pharmacy_partner_identification_scan_btn, "field 'mScanBtn'", PillButton.class);
    scanBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onScanIdentificationCardClicked();
      }
    });
    target.mContainer = Utils.findRequiredViewAsType(source, R.id.module_pharmacy_partner_identification_container,
        "field 'mContainer'", LinearLayout.class);
    target.mScrollview = Utils.findRequiredViewAsType(source, R.id.module_pharmacy_partner_identification_scrollview,
        "field 'mScrollview'", ScrollView.class);
    // Bound for its click only: tapping the card image reruns the scan, like the scan and edit
    // buttons.
    view = Utils.findRequiredView(source, R.id.module_pharmacy_partner_card_image_container,
        "method 'onScanIdentificationCardClicked'");
    cardImageContainerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onScanIdentificationCardClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.module_pharmacy_partner_card_edit_btn,
        "method 'onScanIdentificationCardClicked'");
    cardEditBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onScanIdentificationCardClicked();
      }
    });
  }

  @Override
  public void unbind() {
    PharmacyPartnerIdentificationFragment target = this.target;
    // Reading target into a local first lets the fields below be nulled after this.target is
    // already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mHeaderIcon = null;
    target.mTitle = null;
    target.mSubtitle = null;
    target.mCardDescription = null;
    target.mCardFront = null;
    target.mCardBack = null;
    target.mCardContinueBtn = null;
    target.mCardContainer = null;
    target.mScanBtn = null;
    target.mContainer = null;
    target.mScrollview = null;

    // Each listener captured target as final, so removing them drops the views' references to the
    // fragment.
    continueBtnView.setOnClickListener(null);
    continueBtnView = null;
    scanBtnView.setOnClickListener(null);
    scanBtnView = null;
    cardImageContainerView.setOnClickListener(null);
    cardImageContainerView = null;
    cardEditBtnView.setOnClickListener(null);
    cardEditBtnView = null;
  }
}
