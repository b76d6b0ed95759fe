/*
 * Defines the allergies step of the onboarding profile wizard as a Page. It does not draw its own
 * screen. createFragment passes the shared MultipleEditPageFragment a set of UI parameters, along
 * with this page's URI and key. The parameters include the ALLERGIES and SKIPPED data keys, hint,
 * action and default-content strings, the allergies suggestion array and the analytics action
 * name. The page counts itself complete whatever its data holds, and it adds nothing to the review
 * list.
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

public class OnboardingProfilePageAllergies extends Page {

    public static final String TAG = OnboardingProfilePageAllergies.class.getCanonicalName();

    public static final String SKIPPED = Authorities.createKeyConst(TAG, "skipped");

    public static final String ALLERGIES = Authorities.createKeyConst(TAG, "allergies");

    public OnboardingProfilePageAllergies(final Uri uri, final ModelCallbacks callbacks,
                                          final String title, final String internalTitle) {
        super(uri, callbacks, title, internalTitle);
    }

    @Override public Fragment createFragment() {
        MultipleEditPageFragment.UiParameters params = new MultipleEditPageFragment.UiParameters();
        params.mCollectionKey = ALLERGIES;
        params.mSkippedKey = SKIPPED;
        params.mAnalyticAction = "allergies";
        params.mEditMandatoryHintRes = R.string.module_onboarding_profile_page_allergies_edit_hint;
        params.mEditOptionalHintRes = R.string.module_onboarding_profile_page_allergies_optional_edit_hint;
        params.mActionNotRes = R.string.module_onboarding_profile_page_allergies_action_not;
        params.mActionAddRes = R.string.module_onboarding_profile_page_allergies_action_add;
        params.mDefaultContentWhenSkip = true;
        params.mDefaultContentRes = R.string.module_onboarding_profile_page_allergies_default_content;
        params.mSuggestionRes = R.array.allergies_list;
        // The fragment receives this page's key. The birth date and gender views use the same kind
        // of key with onGetPage to find their page.
        return MultipleEditPageFragment.newInstance(mUri, getKey(), params);
    }

    @Override public void getReviewItems(final ArrayList<ReviewItem> dest) {
        // no-op
    }

    /**
     * Always true, so this step counts as complete even when nothing was entered or it was
     * skipped.
     */
    @Override public boolean isCompleted() {
        return true;
    }

}
