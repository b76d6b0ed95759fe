/*
 * Presents the welcome landing page: sign-up, sign-in and two Google sign-in buttons, plus a terms
 * line whose policy names open their links in a browser. Each button handler only forwards to the
 * LandingPageCallback held in mCallback. mCallback is always either a callback set by the host or
 * the no-op FALLBACK, so clicks made before setCallback are silently dropped. onCreateView
 * configures the views after the base class builds the layout. onSaveInstanceState writes the
 * user's primary email and account contact into the state Bundle.
 */
package com.evvinex.caredroid.careapp.ui.welcome.experimentation;

import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.controller.LinksController;
import com.evvinex.caredroid.careapp.model.Contact;
import com.evvinex.caredroid.careapp.model.base.SessionCredentials;
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment;
import com.evvinex.caredroid.careapp.ui.view.SpannableTextView;
import com.evvinex.caredroid.careapp.ui.welcome.WelcomePageDebugFragment;
import com.evvinex.caredroid.careapp.utils.IntentUtils;
import com.google.android.gms.common.SignInButton;

/**
 * Implements WelcomePageDebugFragment.Callback so the debug referral request can be passed on to
 * mCallback.
 */
public class WelcomeLandingPageFragment extends BaseFragment implements WelcomePageDebugFragment.Callback {


    //region > Fields

    public static final String TAG = WelcomeLandingPageFragment.class.getCanonicalName();

    // ---- KEYSTATES
    private static final String KEY_STATE_PRIMARY_EMAIL = Authorities.createKeyConst(TAG, "state.primaryemail");

    private static final String KEY_STATE_YOUR_ACCOUNT = Authorities.createKeyConst(TAG, "state.youraccount");

    // ---- VIEWS
    @BindView(R.id.welcome_landing_page_google_btn)
    SignInButton mGoogleSignInButton;

    @BindView(R.id.welcome_landing_page_google2_btn)
    Button mGoogleSignIn2Button;

    @BindView(R.id.welcome_page_sign_logo)
    protected TextView mLogoView;

    @BindView(R.id.welcome_landing_page_sign_up_btn)
    public Button mSignUpButton;

    @BindView(R.id.welcome_page_sign_terms_text)
    SpannableTextView mTermTextView;

    // ---- CALLBACK
    private LandingPageCallback mCallback;

    // ---- DEBUG FRAGMENT
    private WelcomePageDebugFragment mWelcomePageDebugFragment;

    // ---- SAVED STATE
    private String mUserPrimaryEmail;
    /**
     * Written in onSaveInstanceState; Contact goes through putParcelable, so it must be
     * Parcelable.
     */
    private Contact mUserAccountContact;

    //endregion

    //region > Constructors

    public WelcomeLandingPageFragment() {
        super();
        // Starting from FALLBACK keeps mCallback non-null, so the click handlers can call it
        // without a check.
        mCallback = LandingPageCallback.FALLBACK;
    }

    public static WelcomeLandingPageFragment newInstance() {
        final WelcomeLandingPageFragment fragment = new WelcomeLandingPageFragment();
        // A retained instance survives configuration changes, so onCreate does not run again and
        // mCallback and the saved fields persist. The view is still recreated, so onCreateView
        // runs each time.
        fragment.setRetainInstance(true);
        return fragment;
    }

    public void setCallback(final LandingPageCallback callback) {
        // A null argument resets mCallback to FALLBACK instead of storing null, which keeps the
        // non-null invariant.
        mCallback = callback != null ? callback : LandingPageCallback.FALLBACK;
    }

    //endregion

    //region > Fragment Lifecycle

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupDebugFragment();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final @Nullable ViewGroup container, final @Nullable Bundle savedInstanceState) {
        final View view = super.onCreateView(inflater, container, savedInstanceState);
        // setGoogleSignInBtnText and setTermsText use the view fields, and each skips its work
        // when its field is null.
        setGoogleSignInBtnText(R.string.welcome_landing_page_continue_with_google_btn);
        setTermsText();
        setDebugOptions();
        setTweakableViews();
        return view;
    }

    private void setTermsText() {
        if (mTermTextView != null) {
            final String termsOfService = getString(R.string.settings_about_terms_of_service);
            final String privacyPolicy = getString(R.string.settings_about_privacy_policy);
            final String copyrightPolicy = getString(R.string.settings_about_copyright_policy);
            // The three names are put into the format string and then passed again to clickify, so
            // the clickable parts are the same strings that were put into the text.
            final String text = getString(R.string.welcome_page_sign_privacy_policy_terms, termsOfService, privacyPolicy, copyrightPolicy);
            mTermTextView.setText(text);
            mTermTextView.clickify(ContextCompat.getColor(getActivity(), R.color.grey_300), true,
                    new SpannableTextView.ClickifyListener() {
                        @Override
                        public void onClick(View view, int index, String text) {
                            // The tapped text is matched against the three names in order. The
                            // first equal name wins, and text that matches none does nothing. The
                            // URLs come from the LinksController singleton.
                            if (TextUtils.equals(text, termsOfService)) {
                                IntentUtils.launchBrowserIntent(getActivity(), LinksController.getInstance().mTermsOfService);
                            } else if (TextUtils.equals(text, privacyPolicy)) {
                                IntentUtils.launchBrowserIntent(getActivity(), LinksController.getInstance().mPrivacyPolicy);
                            } else if (TextUtils.equals(text, copyrightPolicy)) {
                                IntentUtils.launchBrowserIntent(getActivity(), LinksController.getInstance().mCopyrightPolicy);
                            }
                        }
                    },
                    termsOfService, privacyPolicy, copyrightPolicy);
        }
    }

    @Override
    public void onSaveInstanceState(final Bundle out) {
        // Either value may be null; Bundle stores null under the key.
        out.putString(KEY_STATE_PRIMARY_EMAIL, mUserPrimaryEmail);
        out.putParcelable(KEY_STATE_YOUR_ACCOUNT, mUserAccountContact);
        super.onSaveInstanceState(out);
    }

    //endregion

    //region > Inflate

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_welcome_landing_page;
    }

    //endregion

    //region > Google Sign In

    private void setGoogleSignInBtnText(@StringRes final int id) {
        if (mGoogleSignInButton != null) {
            // Walks the SignInButton's direct children and sets the text on the first TextView
            // found, then returns. For example, if child 0 is that TextView, the loop ends at
            // index 0. If there is no TextView child the label is left unchanged, and only direct
            // children are checked.
            for (int index = 0; index < mGoogleSignInButton.getChildCount(); index++) {
                final View v = mGoogleSignInButton.getChildAt(index);
                if (v instanceof TextView) {
                    ((TextView) v).setText(id);
                    return;
                }
            }
        }
    }

    //endregion

    //region > Click Click

    @OnClick(R.id.welcome_landing_page_sign_up_btn)
    public void onSignUpClicked() {
        // Forwards with no arguments; while FALLBACK is set the click has no effect.
        mCallback.onSignUpRequested();
    }

    @OnClick(R.id.welcome_landing_page_sign_in_btn)
    public void onSignInClicked() {
        mCallback.onSignInRequested();
    }

    @OnClick({R.id.welcome_landing_page_google2_btn, R.id.welcome_landing_page_google_btn})
    public void onGoogleSignInClicked() {
        mCallback.onGoogleSignInRequested();
    }

    //endregion

    //region > Debug Features

    private void setDebugOptions() {
    }

    private void setTweakableViews() {
    }

    private void setupDebugFragment() {
    }

    @Override
    public void onWelcomePageDebugReferralSimulatorAsked() {
        // Relays the debug page's request to mCallback, which does nothing while FALLBACK is set.
        mCallback.onWelcomePageDebugReferralSimulatorAsked();
    }

    public void onWelcomePageRefreshAsked() {
        setTweakableViews();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    //endregion

    //region > Callback

    public interface LandingPageCallback {

        /**
         * A shared no-op implementation that is used whenever no real callback has been set. Every
         * method ignores its arguments, so a fragment with no callback set drops every user action
         * without side effects.
         */
        LandingPageCallback FALLBACK = new LandingPageCallback() {
            @Override
            public final void onSignUpRequested() {
            }

            @Override
            public final void onSignInRequested() {
            }

            @Override
            public final void onGoogleSignInRequested() {
            }

            @Override
            public final void onWelcomePageDebugReferralSimulatorAsked() {
            }

            @Override
            public final void onDebugPrefillRequest(int resId, SessionCredentials credentials) {
            }
        };

        /**
         * Called from onSignUpClicked when the sign-up button is tapped.
         */
        void onSignUpRequested();

        void onSignInRequested();

        void onGoogleSignInRequested();

        void onDebugPrefillRequest(final int method, final SessionCredentials type);

        void onWelcomePageDebugReferralSimulatorAsked();
    }

    //endregion

}
