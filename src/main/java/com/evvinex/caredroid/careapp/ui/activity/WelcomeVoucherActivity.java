/*
 * Signs the user in with a stored referral voucher as soon as the screen opens, without ever
 * showing the welcome page that the parent account screen would normally display. onCreate hands
 * the voucher credentials to startAuthenticate. The failure callbacks then pick one of two paths.
 * Server-side or connectivity failures show a blocking retry dialog that runs the same
 * authentication again. Any other failure discards the voucher and routes to the welcome screen.
 * The single mAlertDialog field is shared by the dialog code and onDestroy, so only one dialog is
 * ever held and it is dismissed when the activity is destroyed.
 */
package com.evvinex.caredroid.careapp.ui.activity;

import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.controller.ReferralController;
import com.evvinex.caredroid.careapp.model.base.SessionVoucherCredentials;
import com.evvinex.caredroid.careapp.service.executor.exception.ServerUnavailableException;
import com.evvinex.caredroid.careapp.service.executor.exception.UnknownServerException;
import com.evvinex.caredroid.careapp.utils.IntentUtils;

public class WelcomeVoucherActivity extends AccountActivity {

    private AlertDialog mAlertDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Authentication starts right after the parent setup, so the retry dialog and the failure
        // callbacks below depend on startAuthenticate reporting back through
        // onAuthenticationFailed or onNoInternetConnection.
        authenticateWithVoucher();
    }

    @Override
    public void setWelcomePageMode(Bundle savedInstanceState) {
        // we don't want to display the welcome page
    }

    @Override
    public void onWelcomePageActionAsked(int action) {
        // we don't want to display the welcome page
    }

    @Override
    public void onWelcomePageDebugReferralSimulatorAsked() {
        // we don't want to display the welcome page
    }

    private void authenticateWithVoucher() {
        SessionVoucherCredentials credentials = SessionVoucherCredentials
                .create(ReferralController.getInstance().getAccountVoucher());
        startAuthenticate(credentials);
    }

    @Override
    public void onAuthenticationFailed(Exception exception) {
        super.onAuthenticationFailed(exception);
        // Only these two server errors are treated as temporary and worth retrying. Every other
        // exception type is treated as a bad voucher.
        if (exception instanceof ServerUnavailableException || exception instanceof UnknownServerException) {
            showErrorDialog();
        } else {
            // Any other failure: drop the voucher and fall back to the welcome screen
            ReferralController.getInstance().removeAccountVoucher();
            startActivity(IntentUtils.createWelcomeIntent(this));
            overridePendingTransition(R.anim.landing_fade_in, R.anim.landing_fade_out);
            finish();
        }
    }

    private void showErrorDialog() {
        // Any earlier dialog is closed first, so repeated failures leave exactly one dialog on
        // screen instead of a stack of them.
        if (mAlertDialog != null) {
            mAlertDialog.dismiss();
            mAlertDialog = null;
        }
        mAlertDialog = new AlertDialog.Builder(this)
                .setTitle(R.string.welcome_voucher_error_dialog_title)
                .setMessage(R.string.welcome_voucher_error_dialog_message)
                .setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The retry is skipped while the activity is paused. Tapping still closes
                        // the dialog, as AlertDialog buttons do, but no new attempt starts.
                        if (!isPaused()) {
                            authenticateWithVoucher();
                        }
                    }
                })
                .setCancelable(false)
                .show();
    }

    @Override
    public void onNoInternetConnection() {
        // A missing connection reuses the server-error dialog, so the user can retry once
        // connectivity returns.
        showErrorDialog();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // This releases the dialog along with the activity, so it does not outlive its window.
        if (mAlertDialog != null) {
            mAlertDialog.dismiss();
            mAlertDialog = null;
        }
    }
}
