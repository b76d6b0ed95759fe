/*
 * Defines the medical conditions step of the onboarding profile wizard as a Page with no screen of
 * its own. createFragment configures the shared MultipleEditPageFragment with the CONDITIONS and
 * SKIPPED data keys, this step's hint, action and default-content strings, the conditions
 * suggestion array and the analytics action name, then builds it for this page's URI and key. The
 * page reports itself complete no matter what was entered, and it adds no review items.
 */
package com.evvinex.caredroid.careapp.ui.modules.onboarding.profile;

import android.net.Uri;

import androidx.fragment.app.Fragment;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.pods.wizardpager.model.ModelCallbacks;
import com.evvinex.caredroid.pods.wizardpager.model.Page;
import com.evvinex.caredroid.pods.wizardpager.model.ReviewItem;
import com.evvinex.caredroid.pods.wizardpager.ui.MultipleEditPageFragment;

import java.util.ArrayList;

public class OnboardingProfilePageConditions extends Page {

    public static final String TAG = OnboardingProfilePageConditions.class.getCanonicalName();

    public static final String SKIPPED = Authorities.createKeyConst(TAG, "skipped");

    public static final String CONDITIONS = Authorities.createKeyConst(TAG, "conditions");

    public OnboardingProfilePageConditions(final Uri uri, final ModelCallbacks callbacks,
                                           final String title, final String internalTitle) {
        super(uri, callbacks, title, internalTitle);
    }

    @Override public Fragment createFragment() {
        MultipleEditPageFragment.UiParameters params = new MultipleEditPageFragment.UiParameters();
        params.mCollectionKey = CONDITIONS;
        params.mSkippedKey = SKIPPED;
        params.mAnalyticAction = "conditions";
        params.mEditMandatoryHintRes = R.string.module_onboarding_profile_page_conditions_edit_hint;
        params.mEditOptionalHintRes = R.string.module_onboarding_profile_page_conditions_optional_edit_hint;
        params.mActionNotRes = R.string.module_onboarding_profile_page_conditions_action_not;
        params.mActionAddRes = R.string.module_onboarding_profile_page_conditions_action_add;
        // When the step is skipped, the fragment is told to use the default content string set on
        // the next line.
        params.mDefaultContentWhenSkip = true;
        params.mDefaultContentRes = R.string.module_onboarding_profile_page_conditions_default_content;
        params.mSuggestionRes = R.array.conditions_list;
        // getKey() ties the fragment to this page, the same way the birth date and gender views
        // find their page through onGetPage.
        return MultipleEditPageFragment.newInstance(mUri, getKey(), params);
    }

    @Override public void getReviewItems(final ArrayList<ReviewItem> dest) {
        // no-op
    }

    /**
     * Always true, so an empty or skipped conditions list never leaves this step incomplete.
     */
    @Override public boolean isCompleted() {
        return true;
    }

}
