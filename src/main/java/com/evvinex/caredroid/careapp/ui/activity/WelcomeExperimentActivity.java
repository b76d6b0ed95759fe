/*
 * Drives a welcome screen that shows one of two authentication pages in a single container: page 0
 * for sign in and page 1 for sign up. The first page comes from saved state, or from whether the
 * session controller holds a token. After that, callbacks from the landing page or the
 * authentication fragment switch pages. Every switch goes through showWelcomePage, which records
 * the page in mCurrentPage so onSaveInstanceState can restore it after recreation.
 */
package com.evvinex.caredroid.careapp.ui.activity;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import android.text.TextUtils;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.controller.SessionController;
import com.evvinex.caredroid.careapp.model.base.SessionCredentials;
import com.evvinex.caredroid.careapp.ui.welcome.experimentation.AuthenticationFragmentInterface;
import com.evvinex.caredroid.careapp.ui.welcome.experimentation.WelcomeGoogleAuthPageFragment;
import com.evvinex.caredroid.careapp.ui.welcome.experimentation.WelcomeLandingPageFragment;

public class WelcomeExperimentActivity extends AccountActivity implements WelcomeLandingPageFragment.LandingPageCallback {

    public static final String TAG = WelcomeExperimentActivity.class.getSimpleName();

    /**
     * Bundle key under which onDebugPrefillRequest stores serialized credentials in the
     * authentication fragment's arguments.
     */
    public static final String KEY_TEST_CREDENTIALS = Authorities.createKeyConst(TAG, "test_credentials");

    private static final String KEY_CURRENT_PAGE = Authorities.createKeyConst(TAG, "current_page");

    private WelcomeLandingPageFragment mWelcomeLandingPageFragment;
    /**
     * The page last passed to showWelcomePage, or -1 when none has been chosen; it is saved and
     * restored under KEY_CURRENT_PAGE.
     */
    private int mCurrentPage;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_CURRENT_PAGE, mCurrentPage);
    }

    @Override
    public void onDestroy() {
        if (mWelcomeLandingPageFragment != null) {
            mWelcomeLandingPageFragment.setCallback(null);
        }
        // Drops the callback references the fragments hold, so they no longer reach this activity
        // once it is destroyed.
        mAuthenticationImpl.setCallback(null);
        super.onDestroy();
    }

    /*
     * Helpers
     */

    /**
     * Check current mode, and show proper view:
     * Keep the current page if one is set,
     * otherwise show the sign in page (0) when a session token exists,
     * or the sign up page (1)
     */
    @Override
    public void setWelcomePageMode(Bundle savedInstanceState) {
        String token = SessionController.getInstance().getAuthToken();
        // Only a fresh start clears the page. With saved state, the saved page is shown again.
        if (savedInstanceState == null) {
            mCurrentPage = -1;
        } else {
            // Falls back to -1 when the bundle lacks the key, so the token check decides. A saved
            // page 0 shows sign in even when no token exists.
            mCurrentPage = savedInstanceState.getInt(KEY_CURRENT_PAGE, -1);
        }
        if (mCurrentPage != -1) {
            showWelcomePage(mCurrentPage);
        } else if (!TextUtils.isEmpty(token)) {
            showWelcomePage(0);
        } else {
            showWelcomePage(1);
        }
    }

    /*
     * Callbacks
     */

    /**
     * Jump to referral simulator screen
     */
    @Override
    public void onWelcomePageDebugReferralSimulatorAsked() {
        startActivity(ReferralSimulatorActivity.createOpenReferralSimulatorIntent(this, this));
    }

    @Override
    public void onWelcomePageActionAsked(int mode) {
        showWelcomePage(mode);
    }

    @Override
    public void onGoogleSignInRequested() {
        onGoogleSignInAsked();
    }

    public void showWelcomePage(int mode) {
        showWelcomePage(mode, null);
    }

    public void showWelcomePage(int mode, Bundle extras) {
        // Recorded before the mode check, so a mode other than 0 or 1 is still saved but leaves
        // the current fragment in place.
        mCurrentPage = mode;
        final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (mode == 1 || mode == 0) {
            // Remove the existing sign in controller
            mAuthenticationImpl = (AuthenticationFragmentInterface) getSupportFragmentManager().findFragmentByTag(AuthenticationFragmentInterface.TAG);
            if (mAuthenticationImpl != null) {
                // The lookup uses the shared tag, so only the previously added controller is taken
                // out before the new one replaces it.
                transaction.detach((Fragment) mAuthenticationImpl).remove((Fragment) mAuthenticationImpl);
            }
            // Init new sign in controller
            mAuthenticationImpl = WelcomeGoogleAuthPageFragment.newInstance();
            mAuthenticationImpl.setArguments(extras);
            mAuthenticationImpl.setMode(mode);
            mAuthenticationImpl.setCallback(this);
            // Tagging with AuthenticationFragmentInterface.TAG lets the next call find and remove
            // this instance.
            transaction.replace(R.id.content_root, (Fragment) mAuthenticationImpl, AuthenticationFragmentInterface.TAG).commit();
        }
    }

    @Override
    public void onSignUpRequested() {
        requestCredentials(true);
        showWelcomePage(1);
    }

    @Override
    public void onSignInRequested() {
        showWelcomePage(0);
    }

    @Override
    public void onDebugPrefillRequest(final int page, final SessionCredentials credentials) {
        Bundle bundle = new Bundle();
        // Credentials reach the fragment as a serialized string, because showWelcomePage hands
        // this bundle to setArguments.
        bundle.putString(KEY_TEST_CREDENTIALS, credentials.serialize());
        showWelcomePage(page, bundle);
    }
}
