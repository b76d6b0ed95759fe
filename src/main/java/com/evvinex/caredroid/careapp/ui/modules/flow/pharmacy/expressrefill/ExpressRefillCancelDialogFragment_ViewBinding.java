/*
 * Connects the two buttons of the express refill cancel dialog to their handlers and later
 * disconnects them. The constructor finds each button by id and gives it a debouncing click
 * listener that calls the matching dialog method. unbind() removes both listeners and can run only
 * once.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.expressrefill;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.R;

public class ExpressRefillCancelDialogFragment_ViewBinding implements Unbinder {
   public ExpressRefillCancelDialogFragment target;

   /**
    * view7f0a0549 and view7f0a054a hold the return-to-order and exit buttons, so that unbind() can
    * remove their listeners.
    */
   public View view7f0a0549;
   public View view7f0a054a;

   public ExpressRefillCancelDialogFragment_ViewBinding(final ExpressRefillCancelDialogFragment target, View source) {
      this.target = target;

      View view;
      view = Utils.findRequiredView(source, R.id.module_express_refill_cancel_dialog_button_return_to_order, "method 'onCloseCancelDialog'");
      view7f0a0549 = view;
      // DebouncingOnClickListener ignores a click that arrives while an earlier one is still
      // pending, so a quick double tap runs the handler once.
      view.setOnClickListener(new DebouncingOnClickListener() {
         @Override
         public void doClick(View p_v) {
            target.onCloseCancelDialog();
         }
      });
      view = Utils.findRequiredView(source, R.id.module_express_refill_cancel_dialog_exit_flow, "method 'onExitFlowClicked'");
      view7f0a054a = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
         @Override
         public void doClick(View p_v) {
            target.onExitFlowClicked();
         }
      });
   }

   @Override
   public void unbind() {
      // A null target means unbind() already ran, so a second call throws instead of touching
      // released views.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      target = null;

      view7f0a0549.setOnClickListener(null);
      view7f0a0549 = null;
      view7f0a054a.setOnClickListener(null);
      view7f0a054a = null;
   }
}
