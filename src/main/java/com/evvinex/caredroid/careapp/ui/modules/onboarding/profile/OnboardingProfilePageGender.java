/*
 * Defines the gender step of the onboarding profile wizard as a Page. Its screen is an
 * OnboardingProfilePageGenderView built from this page's URI and key, and that view writes the
 * selection into the page data under GENDER. The page always reports complete and adds nothing to
 * the review list.
 */
package com.evvinex.caredroid.careapp.ui.modules.onboarding.profile;

import android.net.Uri;

import androidx.fragment.app.Fragment;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.pods.wizardpager.model.ModelCallbacks;
import com.evvinex.caredroid.pods.wizardpager.model.Page;
import com.evvinex.caredroid.pods.wizardpager.model.ReviewItem;

import java.util.ArrayList;

public class OnboardingProfilePageGender extends Page {

    public static final String TAG = OnboardingProfilePageGender.class.getCanonicalName();

    /**
     * Holds the selected text, or null when the empty choice is picked.
     */
    public static final String GENDER = Authorities.createKeyConst(TAG, "gender");

    public OnboardingProfilePageGender(final Uri uri, final ModelCallbacks callbacks,
                                       final String title, final String internalTitle) {
        super(uri, callbacks, title, internalTitle);
    }

    @Override public Fragment createFragment() {
        return OnboardingProfilePageGenderView.newInstance(mUri, getKey());
    }

    @Override public void getReviewItems(final ArrayList<ReviewItem> dest) {
        // no-op
    }

    @Override public boolean isCompleted() {
        return true;
    }

}
