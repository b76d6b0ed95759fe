/*
 * Onboarding page offering to type another medication or move on. Add another reopens the short
 * medication editor through OnboardingFlowTrackMedicationsFragment.typeMeds, and explore app moves
 * to pharmacy marketing, each after an analytics event under this page's name.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.onboarding.v2;

import android.net.Uri;

import butterknife.OnClick;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.analytics.Analytics;
import com.evvinex.caredroid.careapp.ui.modules.flow.base.FlowPageUiConfig;
import com.evvinex.caredroid.careapp.ui.modules.flow.onboarding.BaseOnboardingFlowPageFragment;

public class OnboardingFlowTrackMedicationsTypedFragment extends BaseOnboardingFlowPageFragment {

    public static final String TAG = OnboardingFlowTrackMedicationsTypedFragment.class.getCanonicalName();

    public static OnboardingFlowTrackMedicationsTypedFragment newInstance(Uri uri) {
        OnboardingFlowTrackMedicationsTypedFragment fragment = new OnboardingFlowTrackMedicationsTypedFragment();
        return setupInstance(fragment, uri);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_module_onboarding_flow_track_medications_typed;
    }

    // CTA links.

    @OnClick
    void onCtaAddMedsClickAsked() {
        Analytics.builder()
                .onboardingAction()
                .page("Medications Typed Screen")
                .action("Add another")
                .trackEvent();
        OnboardingFlowTrackMedicationsFragment.typeMeds(mModuleCallback, mOnboardingFlowCallback);
    }

    @OnClick
    void onCtaExploreAppClickAsked() {
        Analytics.builder()
                .onboardingAction()
                .page("Medications Typed Screen")
                .action("Explore app")
                .trackEvent();
        // Same destination and false flag as the scanned page and the reminder path.
        mFlowInteractionCallback.navigateToPage(R.id.page_flow_onboarding_pharmacy_marketing, false);
    }

    // Custom flow configuration.

    @Override
    protected FlowPageUiConfig getFlowPageUiConfig() {
        // Same configuration as the scanned page: bar visible, both swipes locked, bottom buttons
        // hidden.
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
        return "Medications Typed Screen";
    }
}
