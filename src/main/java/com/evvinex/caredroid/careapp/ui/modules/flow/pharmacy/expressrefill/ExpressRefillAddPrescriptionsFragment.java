/*
 * Add-prescriptions page for the express refill flow, reusing the self-service page and changing
 * only its flow controls and its title. Each call to getFlowPageUiConfig() rebuilds the controls
 * from the base config, so the next button reflects whether prescriptions exist at the moment of
 * the call.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.expressrefill;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment;
import com.evvinex.caredroid.careapp.ui.modules.flow.base.FlowPageUiConfig;
import com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.common.pages.SelfServiceAddPrescriptionsFragment;

public class ExpressRefillAddPrescriptionsFragment extends SelfServiceAddPrescriptionsFragment {

   public static ExpressRefillAddPrescriptionsFragment newInstance(Uri uri) {
      return BaseFragment.setupInstance(new ExpressRefillAddPrescriptionsFragment(), uri);
   }

   @Override
   public FlowPageUiConfig getFlowPageUiConfig() {
      // Starts from the base config and overrides only these settings. For example, with no
      // prescriptions the next button, labelled with the done string, is disabled, while the
      // previous button and the pager bar stay hidden.
      return super.getFlowPageUiConfig().toBuilder()
                  .lockLeft(true)
                  .lockRight(true)
                  .nextButtonEnabled(hasPrescriptions())
                  .nextButtonResId(R.string.pods_wizard_done)
                  .prevButtonVisible(false)
                  .pagerBarVisible(false)
                  .build();
   }

   @Override
   public void onPreviousPageAsked() {
      // Going back is passed straight to the flow callback, with no checks.
      mFlowInteractionCallback.previousPage();
   }

   @Override
   public void onViewCreated(View view, Bundle savedInstanceState) {
      super.onViewCreated(view, savedInstanceState);
      // Set after the base class's onViewCreated, so this title is the one that remains if the
      // base class sets one there.
      mPrescriptionsTitle.setText(R.string.module_express_refill_medications_added_prescriptions_title);
   }
}
