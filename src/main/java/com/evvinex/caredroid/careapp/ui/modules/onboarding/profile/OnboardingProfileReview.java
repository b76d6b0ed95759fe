/*
 * Final review page of the profile onboarding wizard: it shows a subtitle saying whether every
 * page in the host's current page sequence has been filled, with a highlighted phrase that, when
 * tapped, calls the host's onExitAsked. The host is the parent fragment, which must implement
 * PageFragmentCallback; it supplies both the page sequence read by refreshUi and the handler for
 * the tap. The subtitle is computed once the activity is created and again on each Otto
 * OnboardingEvent that reports done, so the text follows the data the other pages write into their
 * Bundles.
 */
package com.evvinex.caredroid.careapp.ui.modules.onboarding.profile;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import butterknife.BindView;

import com.evvinex.caredroid.CareDroidTheme;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment;
import com.evvinex.caredroid.careapp.ui.modules.onboarding.common.OnboardingEvent;
import com.evvinex.caredroid.careapp.ui.view.SpannableTextView;
import com.evvinex.caredroid.careapp.utils.StringExt;
import com.evvinex.caredroid.pods.wizardpager.model.Page;
import com.evvinex.caredroid.pods.wizardpager.ui.PageFragmentCallback;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;

/**
 * On Boarding status Profile page review.
 */
public class OnboardingProfileReview extends BaseFragment {

    /*************************************
     * Static members.
     *************************************/

    /**
     * Gets a new fragment to represent a page.
     *
     * @param formUri The current form uri.
     * @return The new fragment instance.
     */
    public static OnboardingProfileReview newInstance(final Uri formUri) {
        // Creates the new instance.
        final OnboardingProfileReview pageFragment = new OnboardingProfileReview();
        // Creates the arguments.
        final Bundle arguments = new Bundle();
        // Only the form uri is stored; unlike the name page, no page key is passed, because this
        // page reads every page through the host callback.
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

    @BindView(R.id.module_onboarding_profile_page_review_sub_title)
    SpannableTextView mSubTitle;

    /*************************************
     * LIFECYCLE.
     *************************************/

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast requires the parent fragment to implement PageFragmentCallback, otherwise it
        // throws here.
        mPageFragmentCallback = ((PageFragmentCallback) getParentFragment());
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // From here on, refreshUi and the span's click handler must not run, since both use this
        // callback.
        mPageFragmentCallback = null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs after the view is created and the callback set in onAttach, so both are ready for
        // the first refresh.
        refreshUi();
    }

    /*************************************
     * LISTENERS.
     *************************************/

    @Subscribe
    public void onOnboardingEventDoneAsked(OnboardingEvent onboardingEvent) {
        // Refreshes only when ensureView passes and the event reports done; other events are
        // ignored.
        if (ensureView() && onboardingEvent.isDone()) refreshUi();
    }

    /*************************************
     * UI.
     *************************************/

    /**
     * Refresh UI regarding the completion state of the form.
     */
    private void refreshUi() {
        // Starts false, so an empty page sequence yields the partial-completion text.
        boolean completed = false;

        // List the pages and how they are filled.
        for (Page page : mPageFragmentCallback.getCurrentPageSequence()) {
            // Each check replaces completed, so on a page holding several known keys the last one
            // checked decides, and a later page holding none of them keeps the previous page's
            // result.
            Bundle data = page.getData();
            if (data.containsKey(OnboardingProfilePageName.NAME)) {
                // A name key that is present but null or empty counts as unfilled.
                completed = !TextUtils.isEmpty(data.getString(OnboardingProfilePageName.NAME));
            }
            if (data.containsKey(OnboardingProfilePageAddress.ADDRESS_LINE_1)) {
                // Missing city, state or postal code keys are passed to StringExt.isAllPresent as
                // empty strings.
                completed = StringExt.isAllPresent(data.getString(OnboardingProfilePageAddress.ADDRESS_LINE_1),
                                                   data.getString(OnboardingProfilePageAddress.CITY, ""),
                                                   data.getString(OnboardingProfilePageAddress.STATE, ""),
                                                   data.getString(OnboardingProfilePageAddress.POSTAL_CODE, ""));
            }
            if (data.containsKey(OnboardingProfilePageBirthDate.BIRTH_DATE)) {
                completed = !TextUtils.isEmpty(data.getString(OnboardingProfilePageBirthDate.BIRTH_DATE));
            }
            if (data.containsKey(OnboardingProfilePageGender.GENDER)) {
                completed = !TextUtils.isEmpty(data.getString(OnboardingProfilePageGender.GENDER));
            }
            if (data.containsKey(OnboardingProfilePageAllergies.ALLERGIES)) {
                ArrayList<String> allergies = data.getStringArrayList(OnboardingProfilePageAllergies.ALLERGIES);
                // An empty or null allergies list counts as unfilled.
                completed = allergies != null && allergies.size() > 0;
            }
            if (data.containsKey(OnboardingProfilePageConditions.CONDITIONS)) {
                ArrayList<String> conditions = data.getStringArrayList(OnboardingProfilePageConditions.CONDITIONS);
                completed = conditions != null && conditions.size() > 0;
            }
            // The loop stops at the first unfilled page. For example, if the name page is filled
            // but the address page lacks its city, completed becomes false there and the partial
            // text is shown.
            if (!completed) {
                break;
            }
        }

        // The same phrase is given to boldify and clickify below, which style and link that span
        // of the subtitle.
        final String clickable = getString(R.string.module_onboarding_profile_page_review_sub_title_clickable);
        final int resString = completed ? R.string.module_onboarding_profile_page_review_full_completion_sub_title
                                        : R.string.module_onboarding_profile_page_review_partial_completion_sub_title;
        // The text is set first so that the bold and click spans apply to the new string.
        mSubTitle.setText(resString);
        mSubTitle.boldify(CareDroidTheme.getInstance().getPrimaryColor(), clickable);
        mSubTitle.clickify(CareDroidTheme.getInstance().getPrimaryColor(), true, new SpannableTextView.ClickifyListener() {

            @Override
            public void onClick(View view, int id, String span) {
                // A tap on the phrase calls the host's onExitAsked with null.
                mPageFragmentCallback.onExitAsked(null);
            }
        }, clickable);
    }

    /*************************************
     * ABSTRACT METHODS.
     *************************************/

    @Override
    protected int getLayoutId() {
        // This layout must contain the subtitle view bound by OnboardingProfileReview_ViewBinding.
        return R.layout.fragment_module_onboarding_profile_page_review;
    }

}
