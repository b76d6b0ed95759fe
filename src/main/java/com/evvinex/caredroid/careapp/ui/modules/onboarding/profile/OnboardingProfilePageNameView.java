package com.evvinex.caredroid.careapp.ui.modules.onboarding.profile;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment;
import com.evvinex.caredroid.careapp.ui.utils.SimpleTextWatcher;
import com.evvinex.caredroid.careapp.ui.view.ClearEditText;
import com.evvinex.caredroid.pods.wizardpager.model.Page;
import com.evvinex.caredroid.pods.wizardpager.ui.PageAnalyticsCallback;
import com.evvinex.caredroid.pods.wizardpager.ui.PageFragmentCallback;
import com.evvinex.caredroid.pods.wizardpager.ui.WizardPageListener;

/**
 * On Boarding status Profile page Main Info.
 */
public class OnboardingProfilePageNameView extends BaseFragment implements WizardPageListener {
    /*************************************
     * Static members.
     *************************************/

    protected static final String KEY_PAGE = Authorities.createKeyConst(OnboardingProfilePageNameView.TAG, "key");

    /**
     * Gets a new fragment to represent a page.
     *
     * @param formUri The current form uri.
     * @param page    The associated page.
     * @return The new fragment instance.
     */
    public static OnboardingProfilePageNameView newInstance(final Uri formUri, final String page) {
        // Creates the new instance.
        final OnboardingProfilePageNameView pageFragment = new OnboardingProfilePageNameView();
        // Creates the arguments.
        final Bundle arguments = new Bundle();
        // The page key is read back in onCreate to look the Page up from the host callback.
        arguments.putString(KEY_PAGE, page);
        arguments.putParcelable(KEY_FRAGMENT_URI_ARG, formUri);
        // Attaches the arguments to the fragment.
        pageFragment.setArguments(arguments);
        // Returns the fragment itself.
        return pageFragment;
    }

    /*************************************
     * Members.
     *************************************/

    /**
     * Callback to access to the host.
     */
    private PageFragmentCallback mPageFragmentCallback = PageFragmentCallback.FALLBACK;

    /**
     * Analytics.
     */
    private PageAnalyticsCallback mPageAnalyticsCallback = PageAnalyticsCallback.FALLBACK;

    /**
     * The access to the host page.
     */
    private Page mPage;

    @BindView(R.id.module_onboarding_profile_page_name_title)
    TextView mTitleView;
    @BindView(R.id.module_onboarding_profile_page_name_edit)
    ClearEditText mEditView;

    /*************************************
     * LIFECYCLE.
     *************************************/
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Gets the pager callback.
        mPageFragmentCallback = ((PageFragmentCallback) getParentFragment());
        // Gets the fragment that is hosting this page for analytics on User inputs
        mPageAnalyticsCallback = ((PageAnalyticsCallback) getParentFragment());
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads parameters.
        final Bundle arguments = getArguments();
        // Gets the data and the page.
        mPage = mPageFragmentCallback.onGetPage(arguments.getString(KEY_PAGE));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base class inflates the layout and binds the views, so the bound fields are only
        // usable after this call.
        final View root = super.onCreateView(inflater, container, savedInstanceState);
        mTitleView.setText(mPage.getTitle());

        // The watcher is added here and removed in onDestroyView so a recreated view never holds
        // two listeners.
        mEditView.addTextChangedListener(mEditWatcher);

        return root;
    }

    @Override
    public void onDestroyView() {
        mEditView.removeTextChangedListener(mEditWatcher);
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Nulled rather than reset to FALLBACK, so any callback use after detach throws
        // NullPointerException.
        mPageFragmentCallback = null;
        mPageAnalyticsCallback = null;
    }

    /*************************************
     * ABSTRACT METHODS.
     *************************************/

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_module_onboarding_profile_page_name;
    }

    /*************************************
     * WIZARD PAGE LISTENER.
     *************************************/

    @Override
    public String getToolbarTitle() {
        // We do not need to specify any default title.
        return "";
    }

    @Override
    public boolean onMoveToNextPage() {
        // Returning false leaves page navigation to the wizard's default handling.
        return false;
    }

    @Override
    public boolean onNextButtonClicked() {
        return false;
    }

    /*************************************
     * LISTENERS.
     *************************************/

    /**
     * Watches for name text changes to update the model.
     */
    private final SimpleTextWatcher mEditWatcher = new SimpleTextWatcher() {
        @Override
        public void afterTextChanged(final Editable editable) {
            // Skips updates once the view is gone, since text changes can still arrive during
            // teardown.
            if (ensureView()) {
                // Trimming means input of only spaces counts as empty and clears the stored name.
                final String name = editable.toString().trim();
                if (!TextUtils.isEmpty(name)) {
                    mPage.getData().putString(OnboardingProfilePageName.NAME, name);
                    mPageAnalyticsCallback.trackPageAnalyticsAction(mPage.getAnalyticName(), "name");
                } else {
                    // The key is kept with a null value, so the review screen still sees this page
                    // and counts it as incomplete.
                    mPage.getData().putString(OnboardingProfilePageName.NAME, null);
                }
                // Notifies on every change, including clearing, so dependents see the current
                // state.
                mPage.notifyDataChanged();
            }
        }
    };
}
