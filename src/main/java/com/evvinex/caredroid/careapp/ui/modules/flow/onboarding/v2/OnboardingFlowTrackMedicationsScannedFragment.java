/*
 * Onboarding page with two buttons after a medication scan. Add another reuses
 * OnboardingFlowTrackMedicationsFragment.scanMeds with this page's callbacks, and explore app
 * moves to pharmacy marketing. Each tap is reported to analytics before the action runs.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.onboarding.v2;

import android.net.Uri;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.analytics.Analytics;
import com.evvinex.caredroid.careapp.ui.modules.flow.base.FlowPageUiConfig;
import com.evvinex.caredroid.careapp.ui.modules.flow.onboarding.BaseOnboardingFlowPageFragment;
import com.evvinex.caredroid.careapp.ui.view.MaterialProgressBar;

public class OnboardingFlowTrackMedicationsScannedFragment extends BaseOnboardingFlowPageFragment {

    public static final String TAG = OnboardingFlowTrackMedicationsScannedFragment.class.getCanonicalName();

    @BindView(R.id.module_onboarding_flow_track_medications_scanned_title)
    TextView mTitleView;
    @BindView(R.id.module_onboarding_flow_track_medications_scanned_progress)
    MaterialProgressBar mProgressView;

    public static OnboardingFlowTrackMedicationsScannedFragment newInstance(Uri uri) {
        OnboardingFlowTrackMedicationsScannedFragment fragment = new OnboardingFlowTrackMedicationsScannedFragment();
        return setupInstance(fragment, uri);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_module_onboarding_flow_track_medications_scanned;
    }

    // CTA links.

    @OnClick
    void onCtaAddMedsClickAsked() {
        // The page label matches getAnalyticsPageName.
        Analytics.builder()
                .onboardingAction()
                .page("Medications Scanned Screen")
                .action("Add another")
                .trackEvent();
        OnboardingFlowTrackMedicationsFragment.scanMeds(mModuleCallback, mOnboardingFlowCallback);
    }

    @OnClick
    void onCtaExploreAppClickAsked() {
        Analytics.builder()
                .onboardingAction()
                .page("Medications Scanned Screen")
                .action("Explore app")
                .trackEvent();
        // Same destination and false flag as the reminder path on the track page.
        mFlowInteractionCallback.navigateToPage(R.id.page_flow_onboarding_pharmacy_marketing, false);
    }

    // Custom flow configuration.

    @Override
    protected FlowPageUiConfig getFlowPageUiConfig() {
        // The pager bar is shown, but both swipe directions are locked and the bottom buttons are
        // hidden, so the two buttons are the only way onward.
        return super.getFlowPageUiConfig().toBuilder()
                .pagerBarVisible(true)
                .lockLeft(true)
                .lockRight(true)
                .hideBottomButtons(true)
                .build();
    }

    // Tracking & analytics.

    @Override
    public String getAnalyticsPageName() {
        return "Medications Scanned Screen";
    }
}
