/*
 * Follow-up onboarding page reached after medication content changes on the track-medications
 * page, offering to add another medication or leave onboarding. The footer shows the pager bar,
 * locks both sides and hides the bottom buttons. "Add another" reuses
 * OnboardingFlowTrackMedicationsFragment.typeMeds to open the short medication editor for the
 * onboarding person. Each button logs an onboarding action under this page's analytics name.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.onboarding.pages;

import android.net.Uri;

import butterknife.OnClick;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.analytics.Analytics;
import com.evvinex.caredroid.careapp.ui.modules.flow.base.FlowPageUiConfig;

public class OnboardingFlowTrackMedicationsTypedFragment extends BaseOnboardingFlowPageFragment
{
	public static final String TAG = OnboardingFlowTrackMedicationsTypedFragment.class.getCanonicalName();



	/* Constructor
	 **************************************************************************************************************** */
	public static OnboardingFlowTrackMedicationsTypedFragment newInstance(Uri uri)
	{
		return setupInstance(new OnboardingFlowTrackMedicationsTypedFragment(), uri);
	}


	/* Footer configuration
	 **************************************************************************************************************** */
	@Override
	public FlowPageUiConfig getFlowPageUiConfig()
	{
		return super.getFlowPageUiConfig().toBuilder().pagerBarVisible(true).lockLeft(true).lockRight(true).hideBottomButtons(true).build();
	}



	/* Callbacks
	 **************************************************************************************************************** */
	@OnClick(R.id.module_onboarding_flow_track_medications_typed_cta_add_meds)
	public void onCtaAddMedsClickAsked()
	{
		Analytics.builder().onboardingAction().page("Medications Typed Screen").action("Add another").trackEvent();
		// Opens the module's short editor, not the in-flow simple add page that the first page's
		// type button uses.
		OnboardingFlowTrackMedicationsFragment.typeMeds(mModuleCallback, mOnboardingFlowCallback);
	}

	@OnClick(R.id.module_onboarding_flow_track_medications_typed_cta_explore_app)
	public void onCtaExploreAppClickAsked()
	{
		Analytics.builder().onboardingAction().page("Medications Typed Screen").action("Explore app").trackEvent();
		mOnboardingFlowCallback.exitFlow();
	}



	/* Analytics
	 **************************************************************************************************************** */
	@Override
	public String getAnalyticsPageName()
	{
		return "Medications Typed Screen";
	}



	/* View
	 **************************************************************************************************************** */
	@Override
	public int getLayoutId()
	{
		return R.layout.fragment_module_onboarding_flow_track_medications_typed;
	}
}
