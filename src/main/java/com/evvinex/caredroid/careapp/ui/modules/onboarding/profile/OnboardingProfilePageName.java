/*
 * Defines the name step of the onboarding profile wizard as a Page. Its screen is an
 * OnboardingProfilePageNameView created from this page's URI and key. The page reports itself
 * complete whatever its data holds and adds no entries to the review list.
 */
package com.evvinex.caredroid.careapp.ui.modules.onboarding.profile;

import android.net.Uri;

import androidx.fragment.app.Fragment;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.pods.wizardpager.model.ModelCallbacks;
import com.evvinex.caredroid.pods.wizardpager.model.Page;
import com.evvinex.caredroid.pods.wizardpager.model.ReviewItem;

import java.util.ArrayList;

public class OnboardingProfilePageName extends Page {

    public static final String TAG = OnboardingProfilePageName.class.getCanonicalName();

    /**
     * Data key built by Authorities.createKeyConst from TAG and the suffix name.
     */
    public static final String NAME = Authorities.createKeyConst(TAG, "name");

    public OnboardingProfilePageName(final Uri uri, final ModelCallbacks callbacks,
                                     final String title, final String internalTitle) {
        super(uri, callbacks, title, internalTitle);
    }

    @Override public Fragment createFragment() {
        return OnboardingProfilePageNameView.newInstance(mUri, getKey());
    }

    @Override public void getReviewItems(final ArrayList<ReviewItem> dest) {
        // no-op
    }

    @Override public boolean isCompleted() {
        return true;
    }

}
