/*
 * Driver's licence variant of the scan-card page, supplying its label, icon, analytics name and
 * titles. The someone-else titles are formatted with the first name from the onboarding callback.
 * Once the loader finds a card with this label, the button shows its "another" text, and tapping
 * it moves to the next page without opening the scanner.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.onboarding.v1;

import android.net.Uri;

import com.evvinex.caredroid.careapp.R;

public class OnboardingFlowDriversLicenseFragment extends BaseOnboardingFlowScanCardFragment {

    public static OnboardingFlowDriversLicenseFragment newInstance(Uri uri) {
        return setupInstance(new OnboardingFlowDriversLicenseFragment(), uri);
    }

    /*
     * Implementation
     */

    @Override
    protected String getTitle() {
        return getString(R.string.module_onboarding_flow_drivers_title);
    }

    @Override
    protected String getTitleSomeoneElse() {
        return getString(R.string.module_onboarding_flow_drivers_title_someone_else, mOnboardingFlowCallback.getFirstName());
    }

    @Override
    protected String getTitleAnother() {
        return getString(R.string.module_onboarding_flow_drivers_title_another);
    }

    @Override
    protected String getTitleAnotherSomoneElse() {
        return getString(R.string.module_onboarding_flow_drivers_title_another_someone_else, mOnboardingFlowCallback.getFirstName());
    }

    @Override
    protected int getScanButtonText() { return mCard == null ? R.string.module_onboarding_flow_drivers_scan_button : R.string.module_onboarding_flow_drivers_scan_button_another; }

    @Override
    protected int getIconRes() {
        return R.drawable.flow_drivers_license_card;
    }

    @Override
    protected String getCardLabel() {
        // The base query doubles the apostrophe before comparing, and scanner results must report
        // exactly this string to be matched.
        return "Driver's License";
    }

    // If a card has already been scanned, the scanner is not displayed when tapping on "scan" again but just goes to the next screen
    @Override
    protected void onScanClicked() {
        // mCard stays null until the first load finishes, so a tap before then still opens the
        // scanner.
        if (mCard != null) {
            onNextPageAsked();
        } else {
            super.onScanClicked();
        }
    }

    @Override
    public String getAnalyticsPageName() {
        return "Drivers license";
    }
}
