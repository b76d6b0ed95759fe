/*
 * Runs the welcome and authentication screen as a small page machine kept in mCurrentPage. Pages 1
 * and 2 show the authentication fragment in that mode, page 4 shows the auth-resolution dialog,
 * and 0 means no page has been chosen yet. setWelcomePageMode picks the first page: the kept page
 * after recreation, 1 when an email is saved, otherwise 2. Fragments are found by tag, so
 * instances the FragmentManager restores are reused instead of duplicated. Authentication failures
 * reach both fragments; a ServerException whose status has error code 1 or HTTP 409 opens the
 * resolution dialog, and dismissing it returns to the page that was shown before.
 */
package com.evvinex.caredroid.careapp.ui.activity;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.controller.SessionController;
import com.evvinex.caredroid.careapp.model.base.RestStatus;
import com.evvinex.caredroid.careapp.model.base.SessionCredentials;
import com.evvinex.caredroid.careapp.service.executor.exception.ServerException;
import com.evvinex.caredroid.careapp.ui.welcome.AuthResolutionDialogFragment;
import com.evvinex.caredroid.careapp.ui.welcome.AuthenticationFragmentInterface;
import com.evvinex.caredroid.careapp.ui.welcome.WelcomeAuthFragment;

public class WelcomeActivity extends AccountActivity implements DialogInterface.OnDismissListener {
    // ------------------------------------------------------
    // Constants
    // ------------------------------------------------------

    public static final String TAG = WelcomeActivity.class.getSimpleName();

    // ------------------------------------------------------
    // Class methods
    // ------------------------------------------------------

    private int getInitialPageMode() {
        // Page used on first launch when no email has been saved.
        return 2;
    }

    public int getMode() {
        return mCurrentPage;
    }

    /**
     * After recreation the FragmentManager brings back fragments by tag; rebinding the fields
     * makes later callbacks reach those restored instances.
     */
    private void restoreAuthenticationImplementations() {
        final FragmentManager fragmentManager = getSupportFragmentManager();
        final Fragment auth = fragmentManager.findFragmentByTag(WelcomeAuthFragment.TAG);
        final Fragment authResolution = fragmentManager.findFragmentByTag(AuthResolutionDialogFragment.TAG);
        if (auth != null)
            mAuthenticationImpl = (AuthenticationFragmentInterface) auth;
        if (authResolution != null)
            mAuthResolutionImpl = (AuthenticationFragmentInterface) authResolution;
    }

    private void showAuthenticationPage(final int page,
                                        final AuthenticationFragmentInterface.Parameters parameters) {
        final FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        // The authentication fragment uses one tag for both modes, so at most one of them is held
        // at a time.
        Fragment f = fragmentManager.findFragmentByTag(WelcomeAuthFragment.TAG);

        // An existing fragment in another mode is replaced by a fresh one
        if (f != null && ((AuthenticationFragmentInterface) f).getMode() != page) {
            // The removal is committed together with the replace below in a single transaction;
            // when an existing fragment already has the right mode, the transaction is left
            // uncommitted.
            ft = ft.remove(f);
            f = null;
        }

        // Reusing the existing fragment keeps its state, and no transaction is committed on this
        // path.
        if (f != null)
            mAuthenticationImpl = (AuthenticationFragmentInterface) f;
        else {
            mAuthenticationImpl = WelcomeAuthFragment.newInstance(parameters);
            mAuthenticationImpl.setMode(page);

            ft.replace(R.id.content_coordinator_root, (Fragment) mAuthenticationImpl, WelcomeAuthFragment.TAG);
            commitSafely(this, ft);
        }
    }

    private void showAuthResolutionDialog(SessionCredentials credentials) {
        // mPrevPage stores the page to return to when onDismiss runs.
        mPrevPage = mCurrentPage;
        mCurrentPage = 4;

        final FragmentManager fragmentManager = getSupportFragmentManager();
        final FragmentTransaction ft = fragmentManager.beginTransaction();
        final Fragment f = fragmentManager.findFragmentByTag(AuthResolutionDialogFragment.TAG);

        // An existing dialog is reused, so repeated failures do not stack a second copy.
        if (f != null)
            mAuthResolutionImpl = (AuthenticationFragmentInterface) f;
        else {
            mAuthResolutionImpl = AuthResolutionDialogFragment.newInstance(credentials.getEmail(), credentials.getPassword());
            ft.add((Fragment) mAuthResolutionImpl, AuthResolutionDialogFragment.TAG);
            commitSafely(this, ft);
        }
    }

    private void showWelcomePage(final int page) {
        showWelcomePage(page, AuthenticationFragmentInterface.Parameters.generateDefault());
    }

    private void showWelcomePage(final int page,
                                 final AuthenticationFragmentInterface.Parameters parameters) {
        mCurrentPage = page;
        // Cases 1 and 2 share the authentication fragment and 4 opens the dialog; any other value,
        // 0 included, is stored in mCurrentPage but shows nothing.
        switch (mCurrentPage) {
            case 1:
            case 2:
                showAuthenticationPage(mCurrentPage, parameters);
                break;
            case 4:
                showAuthResolutionDialog((SessionCredentials) mCredentials);
                break;
            default:
                break;
        }
    }

    // ------------------------------------------------------
    // Interface (OnDismissListener)
    // ------------------------------------------------------

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Only a dismissal of the resolution page, 4, restores the earlier page; at any other page
        // this does nothing.
        if (mCurrentPage == 4) {
            if (mPrevPage != mCurrentPage)
                mCurrentPage = mPrevPage;
        }
    }

    // ------------------------------------------------------
    // Inherited methods
    // ------------------------------------------------------

    @Override
    public void onAuthenticationFailed(final Exception exception) {
        // super runs first, then both fragments are told about the failure before any resolution
        // dialog is opened.
        super.onAuthenticationFailed(exception);

        mAuthResolutionImpl.onAuthenticationFailed(exception);
        mAuthenticationImpl.onAuthenticationFailed(exception);

        if (exception instanceof ServerException) {
            final RestStatus status = ((ServerException) exception).mRestStatus;
            // A ServerException without a status leaves the current page unchanged.
            if (status != null)
                resolveAuthenticationFailure(status);
        }
    }

    @Override
    public void onDestroy() {
        // Both fragments' callbacks are detached before the activity is torn down, so they no
        // longer call back into it.
        mAuthResolutionImpl.setCallback(null);
        mAuthenticationImpl.setCallback(null);

        super.onDestroy();
    }

    @Override
    public void onGoogleSignInCanceled() {
        super.onGoogleSignInCanceled();

        // A cancelled Google sign-in is passed on as null credentials.
        mAuthenticationImpl.onCredentialsProvided(null);
    }

    @Override
    public void onWelcomePageActionAsked(int action) {
        showWelcomePage(action);
    }

    @Override
    public void onWelcomePageDebugReferralSimulatorAsked() {
        startActivity(ReferralSimulatorActivity.createOpenReferralSimulatorIntent(this, this));
    }

    public void resolveAuthenticationFailure(final RestStatus status) {
        // Either condition on its own is enough: for example, error code 1 with HTTP 400 opens the
        // dialog, and so does HTTP 409 with any error code.
        if (status.getErrorCode() == 1 || status.getHttpCode() == 409)
            showAuthResolutionDialog((SessionCredentials) mCredentials);
    }

    @Override
    public void setWelcomePageMode(final Bundle instance) {

        final SessionController controller = SessionController.getInstance();
        final SharedPreferences prefs = controller.mPrefs;
        final String email = prefs.getString(SessionController.PREFS_KEY_EMAIL, "");

        // A fresh start resets the page to 0; with a saved instance the current value of
        // mCurrentPage is kept and the restored fragments are rebound.
        if (instance == null)
            mCurrentPage = 0;
        else
            restoreAuthenticationImplementations();

        // For example, a recreation on page 2 shows page 2 again, while a fresh start with a saved
        // email shows page 1.
        if (mCurrentPage != 0)
            showWelcomePage(mCurrentPage);
        else if (!TextUtils.isEmpty(email))
            showWelcomePage(1);
        else
            showWelcomePage(getInitialPageMode());
    }
}
