/*
 * Defines the birth date step of the onboarding profile wizard as a Page. Its screen is an
 * OnboardingProfilePageBirthDateView built from this page's URI and key. That view writes the
 * picked date into the page data under BIRTH_DATE. The page itself always reports complete and
 * adds no review items.
 */
package com.evvinex.caredroid.careapp.ui.modules.onboarding.profile;

import android.net.Uri;

import androidx.fragment.app.Fragment;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.pods.wizardpager.model.ModelCallbacks;
import com.evvinex.caredroid.pods.wizardpager.model.Page;
import com.evvinex.caredroid.pods.wizardpager.model.ReviewItem;

import java.util.ArrayList;

public class OnboardingProfilePageBirthDate extends Page {

    public static final String TAG = OnboardingProfilePageBirthDate.class.getCanonicalName();

    /**
     * Data key for the date string that the view's onDateSet stores.
     */
    public static final String BIRTH_DATE = Authorities.createKeyConst(TAG, "birth_date");

    public OnboardingProfilePageBirthDate(final Uri uri, final ModelCallbacks callbacks,
                                          final String title, final String internalTitle) {
        super(uri, callbacks, title, internalTitle);
    }

    @Override public Fragment createFragment() {
        return OnboardingProfilePageBirthDateView.newInstance(mUri, getKey());
    }

    @Override public void getReviewItems(final ArrayList<ReviewItem> dest) {
        // no-op
    }

    @Override public boolean isCompleted() {
        return true;
    }

}
