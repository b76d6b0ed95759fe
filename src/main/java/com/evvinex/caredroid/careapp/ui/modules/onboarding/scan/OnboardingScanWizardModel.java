/*
 * Builds the wizard's page list from the card scans that are still missing. There is one optional
 * scan page each for insurance, driver's license and other cards, and any page the CardsCompletion
 * reports as done is skipped. The list therefore holds zero to three pages in that fixed order,
 * and OnboardingScanView places its review step after them.
 */
package com.evvinex.caredroid.careapp.ui.modules.onboarding.scan;

import android.content.Context;
import android.net.Uri;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.modules.common.CardsCompletion;
import com.evvinex.caredroid.careapp.ui.modules.scanner.scanners.card.CardScannerParameters;
import com.evvinex.caredroid.pods.wizardpager.model.AbstractWizardModel;
import com.evvinex.caredroid.pods.wizardpager.model.PageList;

public class OnboardingScanWizardModel extends AbstractWizardModel {

    /**
     * onNewRootPageList reads this field, so it is assigned before the constructor builds
     * mRootPageList.
     */
    private final CardsCompletion mCardsCompletion;

    public OnboardingScanWizardModel(final Context context, final Uri uri, final CardsCompletion cardsCompletion) {
        super(context, uri, false);
        mCardsCompletion = cardsCompletion;
        mRootPageList = onNewRootPageList();
    }

    @Override
    protected PageList onNewRootPageList() {
        final PageList pageList = new PageList();

        // Every page is built with setRequired(false), so recalculateCutOffPage in
        // OnboardingScanView never finds a blocking page and the cut-off stays one past the review
        // step.
        if (!mCardsCompletion.isInsuranceCardScanCompleted()) {
            // The insurance page takes only a title and an action string, with no subtitle, unlike
            // the other two.
            pageList.add(new OnboardingScanPage(getUri(),
                    this,
                    CardScannerParameters.builder("Health").build(),
                    mContext.getString(R.string.module_onboarding_scan_insurance_title),
                    mContext.getString(R.string.module_onboarding_scan_insurance_action),
                    "Insurance").setRequired(false));
        }

        if (!mCardsCompletion.isDriverLicenseCardScanCompleted()) {
            pageList.add(new OnboardingScanPage(getUri(),
                    this,
                    CardScannerParameters.builder("Driver's License").build(),
                    mContext.getString(R.string.module_onboarding_scan_driver_license_title),
                    mContext.getString(R.string.module_onboarding_scan_driver_license_sub_title),
                    mContext.getString(R.string.module_onboarding_scan_driver_license_action),
                    "Drivers license").setRequired(false));
        }

        if (!mCardsCompletion.isOtherCardScanCompleted()) {
            pageList.add(new OnboardingScanPage(getUri(),
                    this,
                    CardScannerParameters.builder("unknown").build(),
                    mContext.getString(R.string.module_onboarding_scan_other_title),
                    mContext.getString(R.string.module_onboarding_scan_other_sub_title),
                    mContext.getString(R.string.module_onboarding_scan_other_action),
                    "Other cards").setRequired(false));
        }

        // When all three scans are done the list is empty. The view then starts at index 0, which
        // equals the size, so it opens directly on the review step with Done.
        return pageList;
    }

}
