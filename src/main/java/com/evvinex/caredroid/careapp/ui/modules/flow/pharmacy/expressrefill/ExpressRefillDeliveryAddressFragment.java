/*
 * Delivery-address page of the express refill flow, built on the self-service delivery-address
 * page. Its flow controls are derived from the integer view state each time they are requested.
 * Stepping back in any state other than 2 discards edits: it restores the current person's
 * pharmacy address and shows an alert that the address was not changed.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.expressrefill;

import android.net.Uri;

import com.evvinex.caredroid.CareDroidToast;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment;
import com.evvinex.caredroid.careapp.ui.modules.flow.base.FlowPageUiConfig;
import com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.common.PharmacyFlowAddress;
import com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.common.pages.deliveryaddress.SelfServiceDeliveryAddressFragment;

@SuppressWarnings("ResourceType")
public class ExpressRefillDeliveryAddressFragment extends SelfServiceDeliveryAddressFragment {

   public static ExpressRefillDeliveryAddressFragment newInstance(Uri uri) {
      return BaseFragment.setupInstance(new ExpressRefillDeliveryAddressFragment(), uri);
   }

   @Override
   public FlowPageUiConfig getFlowPageUiConfig() {
      // By state, 2 gives a next button labelled done and no previous button. State 0 gives a next
      // button labelled save plus a back button. States 1 and 3 hide the bottom buttons and the
      // next button. Any other value leaves next, previous and the hiding flag all false, with the
      // save label.
      final int resNext = getViewState() == 2? R.string.pods_wizard_done : R.string.pods_wizard_save;
      final boolean visibleNext = getViewState() == 2 || getViewState() == 0;
      final boolean hideBottom = getViewState() == 1 || getViewState() == 3;
      final boolean visiblePrev = getViewState() == 0;
      return super.getFlowPageUiConfig().toBuilder()
                  .lockLeft(true)
                  .lockRight(true)
                  .nextButtonResId(resNext)
                  .nextButtonVisible(visibleNext)
                  .hideBottomButtons(hideBottom)
                  .pagerBarVisible(false)
                  .prevButtonResId(R.string.pods_wizard_back)
                  .prevButtonVisible(visiblePrev)
                  .build();
   }

   @Override
   public void navigateToNextPage(PharmacyFlowAddress address) {
      // The address argument is not used; the page only advances the flow.
      mFlowInteractionCallback.nextPage();
   }

   @Override
   public void onPreviousPageAsked() {
      mFlowInteractionCallback.previousPage();
      // In state 2 nothing is reset. In any other state the fields are cleared, the stored
      // pharmacy address is reloaded, the state becomes 2 if mUspsVerified is true and 0
      // otherwise, and an alert toast is shown.
      if (getViewState() != 2) {
         clearAddressFields();
         refreshAddressView(getPresenter().getCurrentPerson().getPharmacyAddress());
         updateViewState(mUspsVerified? 2 : 0);
         CareDroidToast.showText(getActivity(), R.string.module_express_refill_shipping_warning_address_unmodified,
             CareDroidToast.Style.ALERT);
      }
   }
}
