/*
 * Health insurance variant of the scan-card page, supplying its label, icon, analytics name and
 * titles, with the first name from the callback in the someone-else titles. It keeps the base scan
 * handler, so tapping scan opens the scanner even when a matching card already exists; only the
 * button text changes.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.onboarding.v1;

import android.net.Uri;

import com.evvinex.caredroid.careapp.R;

public class OnboardingFlowInsuranceFragment extends BaseOnboardingFlowScanCardFragment {

    public static OnboardingFlowInsuranceFragment newInstance(Uri uri) {
        return setupInstance(new OnboardingFlowInsuranceFragment(), uri);
    }

    /*
     * Implementation
     */

    @Override
    protected String getTitle() {
        return getString(R.string.module_onboarding_flow_insurance_title);
    }

    @Override
    protected String getTitleSomeoneElse() {
        return getString(R.string.module_onboarding_flow_insurance_title_someone_else, mOnboardingFlowCallback.getFirstName());
    }

    @Override
    protected String getTitleAnother() {
        return getString(R.string.module_onboarding_flow_insurance_title_another);
    }

    @Override
    protected String getTitleAnotherSomoneElse() {
        return getString(R.string.module_onboarding_flow_insurance_title_another_someone_else, mOnboardingFlowCallback.getFirstName());
    }

    @Override
    protected int getScanButtonText() { return mCard == null ? R.string.module_onboarding_flow_insurance_scan_button : R.string.module_onboarding_flow_insurance_scan_button_another; }

    @Override
    protected int getIconRes() {
        return R.drawable.flow_scan_insurance_card;
    }

    @Override
    protected String getCardLabel() {
        // Serves both the card query and the match against ScannerResult.mCardLabel, so the
        // scanner must report this same string.
        return "Health";
    }

    @Override
    public String getAnalyticsPageName() {
        return "Insurance";
    }
}
