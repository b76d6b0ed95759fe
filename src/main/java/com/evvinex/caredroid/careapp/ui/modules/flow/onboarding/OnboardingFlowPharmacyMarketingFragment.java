/*
 * Shows the pharmacy marketing page of onboarding. When the page becomes visible it logs a
 * page-view offer event. Get Started logs the action and leaves the flow with an action URI built
 * from FlowResolver's self-service onboarding URI for the flow's person, while Not now leaves the
 * flow with no URI. The analytics event and the URI pick their campaign the same way: the
 * callback's pharmacy campaign under the wizard experiment, otherwise new_user_onboarding.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.onboarding;

import android.net.Uri;

import butterknife.OnClick;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.controller.OnboardingExperimentController;
import com.evvinex.caredroid.careapp.ui.analytics.Analytics;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.flow.FlowResolver;
import com.evvinex.caredroid.careapp.ui.modules.flow.base.FlowPageUiConfig;

public class OnboardingFlowPharmacyMarketingFragment extends BaseOnboardingFlowPageFragment {

    public static final String TAG = OnboardingFlowPharmacyMarketingFragment.class.getCanonicalName();

    public static OnboardingFlowPharmacyMarketingFragment newInstance(Uri uri) {
        return setupInstance(new OnboardingFlowPharmacyMarketingFragment(), uri);
    }

    @Override
    public void onPageVisible() {
        super.onPageVisible();
        // The campaign here is chosen by the same condition as in onTryClicked(), so the view
        // event and the exit URI report the same campaign.
        Analytics.builder()
                .offerInteration()
                .page("Marketing")
                .action("Page viewed")
                .offerType("Pharmacy")
                .offerStatus("New patient lead")
                .offerName("self_service")
                .utmSource("onboarding")
                .utmMedium("onboarding_flow")
                .utmCampaign(OnboardingExperimentController.getInstance().isWizardExperiment() ? mOnboardingFlowCallback.getPharmacyUtmCampaign() : "new_user_onboarding")
                .trackEvent();
    }

    @OnClick(R.id.module_onboarding_flow_pharmacy_marketing_try_button) void onTryClicked() {
        trackOnboardingActionEvent("Get Started");
        Uri selfServicePharmacyUri = FlowResolver.generateSelfServiceOnboardingCiUri(
                OnboardingExperimentController.getInstance().isWizardExperiment() ? mOnboardingFlowCallback.getPharmacyUtmCampaign() : "new_user_onboarding");
        // Wraps the self-service URI as a perform-action URI scoped to the person's local id
        // before exiting; this needs getPerson() to return a person.
        mOnboardingFlowCallback.exitFlow(ModuleUri.performActionCiUri(selfServicePharmacyUri.toString()).forPerson(mOnboardingFlowCallback.getPerson().getLocalId()).build());
    }

    @OnClick(R.id.module_onboarding_flow_pharmacy_marketing_not_now_button) void onNotNowClicked() {
        mOnboardingFlowCallback.exitFlow();
    }

    @Override
    public boolean onBackButtonPressed () {
        // Returns false instead of the base's true, so the press is not consumed and the base's
        // onPreviousPageAsked() step is skipped.
        return false;
    }

    @Override
    protected FlowPageUiConfig getFlowPageUiConfig() {
        // Keeps the base settings, including the hidden toolbar, and adds lockLeft while hiding
        // the bottom buttons and the pager bar.
        return super.getFlowPageUiConfig().toBuilder()
                .lockLeft(true)
                .hideBottomButtons(true)
                .pagerBarVisible(false)
                .build();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_module_onboarding_flow_pharmacy_marketing;
    }

    @Override
    public String getAnalyticsPageName() {
        return "Pharmacy";
    }
}
