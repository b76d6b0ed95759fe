/*
 * Callbacks from express refill dialogs to their host. FALLBACK implements all three as no-ops, so
 * a dialog can hold it instead of null and call it freely.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.expressrefill;

import android.net.Uri;

public interface ExpressRefillDialogInteraction {

   ExpressRefillDialogInteraction FALLBACK = new ExpressRefillDialogInteraction() {
      @Override
      public void onCallUsRequested(Uri uri) {
      }

      @Override
      public void onCloseCancelDialog() {
      }

      @Override
      public void onExitFlowRequested(boolean shouldDisplayTitle) {
      }
   };

   void onCallUsRequested(final Uri uri);

   void onCloseCancelDialog();

   void onExitFlowRequested(boolean shouldDisplayTitle);
}
