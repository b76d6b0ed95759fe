/*
 * Shows the gender step as a HighlightSelectedSpinner and writes each selection into the page data
 * under GENDER. The parent fragment must implement PageFragmentCallback, PageAnalyticsCallback and
 * ModuleCallback. onAttach takes the first two from it, and onCreate then fetches the
 * OnboardingProfilePageGender by the key passed in the arguments. Once the view exists,
 * onCreateView attaches the selection listener that updates the page data and notifies the page of
 * each change.
 */
package com.evvinex.caredroid.careapp.ui.modules.onboarding.profile;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.annotation.CallSuper;
import androidx.annotation.LayoutRes;
import androidx.fragment.app.Fragment;

import butterknife.BindView;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback;
import com.evvinex.caredroid.careapp.ui.view.HighlightSelectedSpinner;
import com.evvinex.caredroid.pods.wizardpager.ui.PageAnalyticsCallback;
import com.evvinex.caredroid.pods.wizardpager.ui.PageFragmentCallback;
import com.evvinex.caredroid.pods.wizardpager.ui.WizardPageListener;

public class OnboardingProfilePageGenderView extends BaseFragment implements WizardPageListener {

    private static final String TAG = OnboardingProfilePageGenderView.class.getCanonicalName();

    private static final String ARG_KEY = Authorities.createKeyConst(TAG, "key");

    @BindView(R.id.module_onboarding_profile_page_gender_spinner) HighlightSelectedSpinner mGenderView;

    private String mKey;

    private OnboardingProfilePageGender mPage;

    private PageFragmentCallback mPageFragmentCallback = PageFragmentCallback.FALLBACK;

    private PageAnalyticsCallback mPageAnalyticsCallback = PageAnalyticsCallback.FALLBACK;

    private ModuleCallback mCallback = ModuleCallback.Fallback.INSTANCE;

    public static OnboardingProfilePageGenderView newInstance(final Uri uri, final String key) {
        final Bundle args = new Bundle();
        args.putString(ARG_KEY, key);
        args.putParcelable(KEY_FRAGMENT_URI_ARG, uri);
        final OnboardingProfilePageGenderView fragment = new OnboardingProfilePageGenderView();
        fragment.setArguments(args);
        return fragment;
    }

    @Override public void onCreate(final Bundle state) {
        super.onCreate(state);
        // Read information from arguments
        mKey = getArguments().getString(ARG_KEY);
        // onAttach has already set mPageFragmentCallback to the parent by this point, so the
        // lookup goes to the parent rather than the fallback.
        mPage = (OnboardingProfilePageGender) mPageFragmentCallback.onGetPage(mKey);
        final Fragment parent = getParentFragment();
        setCallback((ModuleCallback) parent);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // The listener is attached right after the base class builds the view, so mGenderView must
        // already be bound when super.onCreateView returns.
        final View view = super.onCreateView(inflater, container, savedInstanceState);
        mGenderView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override public void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id) {
                final String gender = mGenderView.getSelectedItem();
                // The entry matching R.string.gender_null stands for no choice: it sets GENDER to
                // null and is not tracked in analytics. Any other entry is tracked and stored as
                // its displayed text. Both paths end by notifying the page.
                if(TextUtils.equals(gender, getString(R.string.gender_null))) {
                    mPage.getData().putString(OnboardingProfilePageGender.GENDER, null);
                } else {
                    mPageAnalyticsCallback.trackPageAnalyticsAction(mPage.getAnalyticName(), "gender");
                    mPage.getData().putString(OnboardingProfilePageGender.GENDER, gender);
                }
                mPage.notifyDataChanged();
            }
            @Override public void onNothingSelected(final AdapterView<?> parent) {
                // no-op
            }
        });
        return view;
    }

    /**
     * A null callback is replaced by the shared fallback instance, so this method never leaves
     * mCallback null.
     */
    public void setCallback(final ModuleCallback callback) {
        mCallback = callback == null ? ModuleCallback.Fallback.INSTANCE : callback;
    }

    @Override @CallSuper public void onAttach(final Context context) {
        super.onAttach(context);
        mPageFragmentCallback = (PageFragmentCallback) getParentFragment();
        mPageAnalyticsCallback = (PageAnalyticsCallback) getParentFragment();
    }

    @Override @CallSuper public void onDetach() {
        super.onDetach();
        mPageFragmentCallback = null;
        mPageAnalyticsCallback = null;
    }

    @Override @LayoutRes protected int getLayoutId() {
        return R.layout.fragment_module_onboarding_profile_page_gender;
    }

    @Override public boolean onNextButtonClicked() {
        return false;
    }

    @Override public String getToolbarTitle() {
        return "";
    }

    /**
     * Unlike the birth date view, this does not notify the page again, because every selection has
     * already done so.
     */
    @Override public boolean onMoveToNextPage() {
        return false;
    }
}
