/*
 * Defines the address step of the onboarding profile wizard. The page builds the fragment that
 * edits the address from its URI and key. It also exposes the bundle keys under which that
 * fragment stores each field in the page data. It adds no review items and always reports itself
 * complete, so what the user enters never affects completion.
 */
package com.evvinex.caredroid.careapp.ui.modules.onboarding.profile;

import android.net.Uri;

import androidx.fragment.app.Fragment;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.pods.wizardpager.model.ModelCallbacks;
import com.evvinex.caredroid.pods.wizardpager.model.Page;
import com.evvinex.caredroid.pods.wizardpager.model.ReviewItem;

import java.util.ArrayList;

public class OnboardingProfilePageAddress extends Page {

    public static final String TAG = OnboardingProfilePageAddress.class.getCanonicalName();

    /**
     * Each key is built from TAG plus a field suffix; the address view's watchers store the field
     * values in the page data under these keys.
     */
    public static final String ADDRESS_LINE_1 = Authorities.createKeyConst(TAG, "address_line_1");
    public static final String ADDRESS_LINE_2 = Authorities.createKeyConst(TAG, "address_line_2");
    public static final String CITY = Authorities.createKeyConst(TAG, "address_city");
    public static final String STATE = Authorities.createKeyConst(TAG, "address_state");
    public static final String POSTAL_CODE = Authorities.createKeyConst(TAG, "address_postal_code");

    public OnboardingProfilePageAddress(Uri uri, ModelCallbacks callbacks, String title, String analyticsName) {
        super(uri, callbacks, title, analyticsName);
    }

    @Override
    public Fragment createFragment() {
        // The fragment uses the URI to find the person's contact and the key to fetch this same
        // page back through its parent's onGetPage.
        return OnboardingProfilePageAddressView.newInstance(mUri, getKey());
    }

    @Override
    public void getReviewItems(ArrayList<ReviewItem> dest) {
    }

    @Override
    public boolean isCompleted() {
        return true; //No constraint on the address page.
    }
}
