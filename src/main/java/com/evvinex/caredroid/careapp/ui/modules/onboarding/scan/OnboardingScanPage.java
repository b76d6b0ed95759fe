/*
 * Describes one wizard page that offers a card scan. It carries a title, an optional subtitle, an
 * action label and the card scanner parameters, and it creates the OnboardingScanPageView fragment
 * that shows them. The page adds no review items and always reports itself completed, so it never
 * holds back the wizard's completion.
 */
package com.evvinex.caredroid.careapp.ui.modules.onboarding.scan;

import android.net.Uri;

import androidx.fragment.app.Fragment;

import com.evvinex.caredroid.careapp.ui.modules.scanner.scanners.card.CardScannerParameters;
import com.evvinex.caredroid.pods.wizardpager.model.ModelCallbacks;
import com.evvinex.caredroid.pods.wizardpager.model.Page;
import com.evvinex.caredroid.pods.wizardpager.model.ReviewItem;

import java.util.ArrayList;

public class OnboardingScanPage extends Page {

    public static final String TAG = OnboardingScanPage.class.getCanonicalName();

    private final String mSubTitle;
    private final CardScannerParameters mCardScannerParameters;
    private final String mAction;

    public OnboardingScanPage(Uri uri, ModelCallbacks callbacks, CardScannerParameters cardScannerParameters,
                              String title, String action, String analyticName) {
        // Chains to the full constructor with a null subtitle, which the view then hides.
        this(uri, callbacks, cardScannerParameters,title, null /* no sub title */, action, analyticName);
    }

    public OnboardingScanPage(Uri uri, ModelCallbacks callbacks, CardScannerParameters cardScannerParameters,
                              String title, String subTitle, String action, String analyticName) {
        super(uri, callbacks, title, analyticName);
        mSubTitle = subTitle;
        mAction = action;
        mCardScannerParameters = cardScannerParameters;
    }

    public String getSubTitle() {
        return mSubTitle;
    }

    public String getAction() {
        return mAction;
    }

    public String getCardLabel() {
        return mCardScannerParameters.getCardLabel();
    }

    public CardScannerParameters getCardScannerParameters() {
        return mCardScannerParameters;
    }

    @Override
    public Fragment createFragment() {
        // The fragment gets this page's URI and key, and later finds this same page object by
        // passing the key to PageFragmentCallback.onGetPage.
        return OnboardingScanPageView.newInstance(mUri, getKey());
    }

    @Override
    public void getReviewItems(ArrayList<ReviewItem> dest) {
    }

    @Override
    public boolean isCompleted() {
        // NOT mandatory for completion...
        return true;
    }
}
