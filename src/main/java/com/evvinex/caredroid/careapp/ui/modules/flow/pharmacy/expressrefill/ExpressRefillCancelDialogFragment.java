/*
 * Dialog asking whether to leave the express refill flow, which reports the choice to an
 * ExpressRefillDialogInteraction listener. The listener is taken from the parent fragment on
 * attach or set through setListener(); otherwise it stays the no-op FALLBACK, so calls on it need
 * no null check. Returning to the order, by the button or by cancelling the dialog, notifies the
 * listener and then dismisses. Exiting only notifies the listener.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.expressrefill;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.evvinex.caredroid.CareDroidTheme;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.pods.dialog.PatchedDialogFragment;

public class ExpressRefillCancelDialogFragment extends PatchedDialogFragment {

   public static final String TAG = ExpressRefillCancelDialogFragment.class.getSimpleName();

   /**
    * Never null, because both the initialiser and setListener() substitute FALLBACK.
    */
   public @NonNull ExpressRefillDialogInteraction mListener = ExpressRefillDialogInteraction.FALLBACK;

   @Override
   public void onAttach(Context context) {
      super.onAttach(context);
      // If the parent fragment does not implement the interface, the current listener is kept.
      // That is FALLBACK unless setListener() was called earlier.
      if (getParentFragment() instanceof ExpressRefillDialogInteraction) {
         setListener((ExpressRefillDialogInteraction)getParentFragment());
      }
   }

   @Override
   public void onCancel(DialogInterface dialog) {
      // Cancelling the dialog takes the same path as the return-to-order button, so the listener
      // hears about both.
      onCloseCancelDialog();
   }

   @OnClick(R.id.module_express_refill_cancel_dialog_button_return_to_order)
   public void onCloseCancelDialog() {
      // The listener is notified before dismiss() runs.
      mListener.onCloseCancelDialog();
      dismiss();
   }

   @Override
   public Dialog onCreateDialog(Bundle savedInstanceState) {
      @SuppressLint("InflateParams")
      final View view = CareDroidTheme.from(getContext()).inflate(R.layout.fragment_module_express_refill_cancel_dialog, null);
      // Binding after inflation attaches this class's @OnClick handlers to the two buttons in the
      // layout.
      ButterKnife.bind(this, view);

      final AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
      builder.setView(view);
      return builder.show();
   }

   @OnClick(R.id.module_express_refill_cancel_dialog_exit_flow)
   public void onExitFlowClicked() {
      // The dialog is not dismissed here. The listener receives true for shouldDisplayTitle.
      mListener.onExitFlowRequested(true);
   }

   public void setListener(@Nullable final ExpressRefillDialogInteraction listener) {
      mListener = listener == null? ExpressRefillDialogInteraction.FALLBACK : listener;
   }
}
