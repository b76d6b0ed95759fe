/*
 * Base for welcome-page fragments that show a terms line with three tappable policy links.
 * setupTermsText fills the bound text view from string resources and turns the three policy names
 * into clickable spans. Each span opens the matching address from LinksController, and the line is
 * shown or hidden by the subclass's getMode. mTermTextView is bound with an optional lookup, so it
 * is null when a layout lacks that view.
 */
package com.evvinex.caredroid.careapp.ui.welcome;

import android.text.TextUtils;
import android.view.View;

import androidx.core.content.ContextCompat;

import butterknife.BindView;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.controller.LinksController;
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment;
import com.evvinex.caredroid.careapp.ui.view.SpannableTextView;
import com.evvinex.caredroid.careapp.utils.IntentUtils;

public abstract class BaseWelcomeFragment extends BaseFragment {

    @BindView(R.id.welcome_terms_text)
    public SpannableTextView mTermTextView;

    //--------------------------------------------------
    //region Debug
    //--------------------------------------------------

    public void setDebugInfo(final String title, final String email, final String password) {

    }

    public WelcomePageDebugFragment mWelcomePageDebugFragment;

    private String buildTestEmail() {
        return new StringBuilder("").append(System.currentTimeMillis()).append("@testmail.example").toString();
    }

    //--------------------------------------------------
    //endregion
    //--------------------------------------------------

    ////////////////////////////////////////////////////
    //region Fragment Lifecycle
    ////////////////////////////////////////////////////

    @Override
    public void onDestroyView() {

        super.onDestroyView();
    }

    //--------------------------------------------------
    //region Terms
    //--------------------------------------------------

    /**
     * Sets up the clickable terms of service, privacy policy and copyright policy links.
     */
    public void setupTermsText() {

        // Returns early when the view is gone, since the text view and getActivity are used below.
        if (!ensureView()) {
            return;
        }

        final String termsOfServiceString = getString(R.string.settings_about_terms_of_service);
        final String privacyPolicyString = getString(R.string.settings_about_privacy_policy);
        final String copyrightPolicyString = getString(R.string.settings_about_copyright_policy);
        // The three names are inserted into one sentence and then reused as span targets, so the
        // clickable text must match the inserted text exactly.
        final String termsAndConditionsString = getString(R.string.welcome_page_sign_privacy_policy_terms, termsOfServiceString, privacyPolicyString, copyrightPolicyString);
        this.mTermTextView.setText(termsAndConditionsString);

        final int linkColor = ContextCompat.getColor(getActivity(), R.color.grey_500);
        this.mTermTextView.clickify(linkColor, true, (view, spanLabel, spanText) -> {
            // The handler matches a tap by span text, not by position; text equal to none of the
            // three names opens nothing.
            if (TextUtils.equals(spanText, termsOfServiceString)) {
                IntentUtils.launchBrowserIntent(getActivity(), LinksController.getInstance().mTermsOfService);
            } else if (TextUtils.equals(spanText, privacyPolicyString)) {
                IntentUtils.launchBrowserIntent(getActivity(), LinksController.getInstance().mPrivacyPolicy);
            } else if (TextUtils.equals(spanText, copyrightPolicyString)) {
                IntentUtils.launchBrowserIntent(getActivity(), LinksController.getInstance().mCopyrightPolicy);
            }
        }, termsOfServiceString, privacyPolicyString, copyrightPolicyString);

        final int mode = getMode();
        // Mode 1 hides the line and modes 0 and 2 show it; any other mode leaves visibility as the
        // layout set it.
        if (1 == mode) {
            this.mTermTextView.setVisibility(View.GONE);
        }
        else if (2 == mode || 0 == mode) {
            this.mTermTextView.setVisibility(View.VISIBLE);
        }
    }

    public void setupDebugFragment(final View view) {
        ensureView();
    }

    /**
     * Supplies the mode that setupTermsText uses to choose whether the terms line is visible.
     */
    public abstract int getMode();
}
