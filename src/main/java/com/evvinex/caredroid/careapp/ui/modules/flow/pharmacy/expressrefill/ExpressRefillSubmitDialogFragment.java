/*
 * Shows the confirmation dialog after an express refill is submitted, with a bolded, tappable
 * phone number and an OK button. ButterKnife binds the views and the clickable-number string when
 * the dialog is created. User actions go to an ExpressRefillDialogInteraction listener, which is
 * taken from the parent fragment on attach or left as ExpressRefillDialogInteraction.FALLBACK.
 * Tapping the number asks the listener for a call; OK or cancelling asks it to exit the flow.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.expressrefill;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import butterknife.BindString;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.evvinex.caredroid.CareDroidTheme;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.view.PillButton;
import com.evvinex.caredroid.careapp.ui.view.SpannableTextView;
import com.evvinex.caredroid.pods.dialog.PatchedDialogFragment;

public class ExpressRefillSubmitDialogFragment extends PatchedDialogFragment {

  public static final String TAG = ExpressRefillSubmitDialogFragment.class.getSimpleName();

  @BindView(R.id.module_express_refill_submit_dialog_button_ok_thanks) public PillButton mOkayBtn;
  @BindView(R.id.module_express_refill_flow_submit_description) public TextView mDescription;
  @BindView(R.id.module_express_refill_submit_dialog_title) public TextView mTitle;
  @BindView(R.id.module_express_refill_submit_dialog_phone_number) public SpannableTextView mPhoneNumber;

  @BindString(R.string.module_express_refill_submit_dialog_phone_number_clickable) public String mClickablePhoneNumber;

  /**
   * Starts as FALLBACK, and setListener never stores null, so mListener can be called without a
   * null check.
   */
  public ExpressRefillDialogInteraction mListener = ExpressRefillDialogInteraction.FALLBACK;

  /**
   * Resolves the string resource into a Uri and passes it to onCallUsRequested; this method itself
   * starts no activity.
   */
  private void exitAndLaunchDialer(final @StringRes int uriRes) {
    mListener.onCallUsRequested(Uri.parse(getString(uriRes)));
  }

  @Override public void onAttach(final Context context) {
    super.onAttach(context);
    // Only a parent fragment that implements the interface becomes the listener; otherwise the
    // current listener, FALLBACK by default, is kept.
    final Fragment parentFragment = getParentFragment();
    if (parentFragment instanceof ExpressRefillDialogInteraction) {
      setListener((ExpressRefillDialogInteraction) parentFragment);
    }
  }

  /**
   * Cancelling the dialog is routed through the same handler as the OK button, so both end the
   * flow the same way.
   */
  @Override public void onCancel(final DialogInterface dialog) {
    onExitClicked();
  }

  @Override @NonNull public Dialog onCreateDialog(final Bundle savedInstanceState) {
    final View dialogView = CareDroidTheme.from(getContext())
                                          .inflate(R.layout.fragment_module_express_refill_submit_dialog, null);
    // Must run before the two calls below, because mPhoneNumber and mClickablePhoneNumber stay
    // null until binding.
    ButterKnife.bind(this, dialogView);

    // The same substring is bolded and then made clickable in the theme's primary color. The
    // click's index and selection are ignored because every tap dials the one URI resource.
    mPhoneNumber.boldify(CareDroidTheme.getInstance().getPrimaryColor(),
                         mClickablePhoneNumber);
    mPhoneNumber.clickify(CareDroidTheme.getInstance().getPrimaryColor(), true,
                          new SpannableTextView.ClickifyListener() {
                            @Override public void onClick(final View widget,
                                                          final int index,
                                                          final String selection) {
                              exitAndLaunchDialer(R.string.module_express_refill_submit_dialog_phone_number_uri);
                            }
                          },
                          mClickablePhoneNumber);

    return new AlertDialog.Builder(getContext()).setView(dialogView)
        .show();
  }

  /**
   * Shared by the OK button's click binding and by onCancel.
   */
  @OnClick(R.id.module_express_refill_submit_dialog_button_ok_thanks) public void onExitClicked() {
    mListener.onExitFlowRequested(false);
  }

  public void setListener(final ExpressRefillDialogInteraction listener) {
    mListener = (listener == null ? ExpressRefillDialogInteraction.FALLBACK : listener);
  }
}
