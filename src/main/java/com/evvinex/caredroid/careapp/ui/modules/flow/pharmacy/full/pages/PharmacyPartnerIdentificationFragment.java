/*
 * Runs the driver's-license step of the pharmacy-partner order flow: the user scans an
 * identification card, then sees its front image and can continue. It builds on
 * BaseOrderFlowScanCardFragment and uses inherited helpers such as requestCardScan,
 * reloadCardLoader and isCardOrSessionIdAvailable. This class supplies the loader id, scanner
 * parameters and image views. It switches between a scan button and a card panel through
 * mViewState. After the view is created it starts in NO_CARD_PROVIDED and reloads the card loader.
 * refreshView then moves to IDENTIFICATION_PROVIDED once a card or session id exists, and until
 * then the flow's next button stays disabled.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.full.pages;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.IntDef;
import com.evvinex.caredroid.CareDroidPicasso;

import butterknife.BindView;
import butterknife.OnClick;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.events.ui.ScannerResult;
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment;
import com.evvinex.caredroid.careapp.ui.modules.flow.base.AbandonableFlowPage;
import com.evvinex.caredroid.careapp.ui.modules.flow.base.FlowPageUiConfig;
import com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.common.BaseOrderFlowScanCardFragment;
import com.evvinex.caredroid.careapp.ui.modules.scanner.scanners.card.CardScannerParameters;
import com.evvinex.caredroid.careapp.ui.view.PillButton;
import com.evvinex.caredroid.careapp.utils.ViewUtils;

public class PharmacyPartnerIdentificationFragment extends BaseOrderFlowScanCardFragment
    implements AbandonableFlowPage {

  public static final String TAG = PharmacyPartnerIdentificationFragment.class.getSimpleName();
  /**
   * Returned by getCardLoaderId, so the inherited card loader runs under an id built from this
   * class's TAG and a fixed key.
   */
  public static final int IDENTIFICATION_LOADER_ID = Authorities.createLoaderId(TAG, "identification.card");

  @BindView(R.id.module_pharmacy_partner_identification_header_icon) public ImageView mHeaderIcon;
  @BindView(R.id.module_pharmacy_partner_identification_title) public TextView mTitle;
  @BindView(R.id.module_pharmacy_partner_identification_subtitle) public TextView mSubtitle;
  @BindView(R.id.module_pharmacy_partner_card_description) public TextView mCardDescription;
  @BindView(R.id.module_pharmacy_partner_card_front) public ImageView mCardFront;
  @BindView(R.id.module_pharmacy_partner_card_back) public ImageView mCardBack;
  @BindView(R.id.module_pharmacy_partner_card_continue_btn) public PillButton mCardContinueBtn;
  @BindView(R.id.module_pharmacy_partner_card_container) public LinearLayout mCardContainer;
  @BindView(R.id.module_pharmacy_partner_identification_scan_btn) public PillButton mScanBtn;
  @BindView(R.id.module_pharmacy_partner_identification_container) public LinearLayout mContainer;
  @BindView(R.id.module_pharmacy_partner_identification_scrollview) public ScrollView mScrollview;

  /**
   * The last value given to updateViewState, which is one of the State constants. It is 0 until
   * onViewCreated first calls updateViewState.
   */
  @State public int mViewState;

  @IntDef({State.NO_CARD_PROVIDED, State.IDENTIFICATION_PROVIDED})
  public @interface State {
    int NO_CARD_PROVIDED = 1;
    int IDENTIFICATION_PROVIDED = 2;
  }

  /**
   * Only a GONE view is animated in, so repeat calls on a container that is already shown do
   * nothing. The view's current height and the scroll view are passed to slideAndFadeIn.
   */
  private void animateView(final View view) {
    if (view.getVisibility() == View.GONE) {
      ViewUtils.EditorAnimator.sInstance.slideAndFadeIn((ViewGroup) view, view.getHeight(), mScrollview);
    }
  }

  /**
   * When a scanned card or a session id is present, this switches to the card panel. With a
   * session id it calls refreshFromFrontAndBackInfo; otherwise Picasso loads mCard.mFrontPhotoUrl
   * into mCardFront. The flow UI is refreshed in every case, so lockRight and the next button
   * follow the current availability.
   */
  private void checkIdentificationCardState() {
    if (isCardOrSessionIdAvailable()) {
      updateViewState(State.IDENTIFICATION_PROVIDED);
      if (isSessionIdAvailable()) {
        refreshFromFrontAndBackInfo();
      } else {
        CareDroidPicasso.with(getActivity())
          .load(mCard.mFrontPhotoUrl)
          .into(mCardFront, null);
      }
      animateView(mCardContainer);
    }
    refreshFlowPageUi();
  }

  /**
   * The pharmacy Uri is attached through BaseFragment.setupInstance, whose return value is the
   * fragment handed back.
   */
  public static PharmacyPartnerIdentificationFragment newInstance(final Uri pharmacy) {
    final PharmacyPartnerIdentificationFragment fragment = new PharmacyPartnerIdentificationFragment();
    return BaseFragment.setupInstance(fragment, pharmacy);
  }

  /**
   * Does nothing when ensureView fails, so mViewState changes only while views are bound.
   * NO_CARD_PROVIDED hides the card panel at once; IDENTIFICATION_PROVIDED hides the scan button
   * and animates the panel in. Any other value is still stored but changes no view.
   */
  private void updateViewState(@State final int viewState) {
    if (!ensureView()) return;
    mViewState = viewState;
    switch (viewState) {
      case State.NO_CARD_PROVIDED:
        mScanBtn.setVisibility(View.VISIBLE);
        mCardContainer.setVisibility(View.GONE);
        break;
      case State.IDENTIFICATION_PROVIDED:
        mScanBtn.setVisibility(View.GONE);
        animateView(mCardContainer);
        break;
      default:
    }
  }

  @Override
  public String getAbandonedPageValue() {
    return "page-drivers-license";
  }

  @Override
  public String getAnalyticsPageName() {
    return "Driver's license";
  }

  @Override public int getCardLoaderId() {
    return IDENTIFICATION_LOADER_ID;
  }

  @Override public CardScannerParameters getCardScannerParameters() {
    return CardScannerParameters.builder("Driver's License")
                                .requireInsuranceScan(true)
                                .requireInsuranceDetails(false)
                                .build();
  }

  /**
   * Hides the toolbar, and ties lockRight and the next button to card availability. For example,
   * before any scan, lockRight is true and nextButtonEnabled is false; after a scan both flip.
   */
  @Override public FlowPageUiConfig getFlowPageUiConfig() {
    return super.getFlowPageUiConfig().toBuilder()
        .hideToolbar(true)
        .lockRight(!isCardOrSessionIdAvailable())
        .nextButtonEnabled(isCardOrSessionIdAvailable())
        .build();
  }

  @Override
  public ImageView getFrontCardImageView() {
    return mCardFront;
  }

  @Override
  public ImageView getBackCardImageView() {
    // No back image view is supplied for this card, only the front.
    return null;
  }

  @Override
  public int getLayoutId() {
    return R.layout.fragment_module_self_service_identification;
  }

  @Override public int getPermissionRationaleType() {
    return 4;
  }

  /**
   * Every received scan result advances the flow after a delay; the result itself is not read
   * here.
   */
  @Override public void onCardReceived(final ScannerResult scanResult) {
    nextPageWithDelay();
  }

  @OnClick(R.id.module_pharmacy_partner_card_continue_btn) public void onContinueClicked() {
    onNextPageAsked();
  }

  /**
   * The scan button, the card image and the edit button all start a new scan.
   */
  @OnClick({R.id.module_pharmacy_partner_identification_scan_btn,
      R.id.module_pharmacy_partner_card_image_container,
      R.id.module_pharmacy_partner_card_edit_btn}) public void onScanIdentificationCardClicked() {
    requestCardScan();
  }

  @Override
  public void onViewCreated(final View view,
                            final Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // Each time the view is created, the page resets to the scan-button state before the card
    // loader is reloaded.
    mCardDescription.setText(R.string.module_self_service_identification_card_description);
    updateViewState(State.NO_CARD_PROVIDED);
    reloadCardLoader();
  }

  @Override
  public void refreshView() {
    // Skipped when there is no view, because checkIdentificationCardState touches bound views.
    if (!ensureView()) return;
    checkIdentificationCardState();
    refreshFlowPageUi();
  }
}
