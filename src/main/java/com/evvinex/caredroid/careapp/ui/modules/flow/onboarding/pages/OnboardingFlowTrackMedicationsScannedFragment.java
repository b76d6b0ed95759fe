/*
 * Follow-up onboarding page shown after a successful medication scan, offering to scan another
 * medication or leave the flow. Its footer shows the pager bar but locks both swipe directions and
 * hides the bottom buttons, so the page's two call-to-action buttons decide what happens next.
 * Scanning again reuses OnboardingFlowTrackMedicationsFragment.scanMeds, and each button logs an
 * onboarding action under the same page name this class reports to analytics.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.onboarding.pages;

import android.net.Uri;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.analytics.Analytics;
import com.evvinex.caredroid.careapp.ui.modules.flow.base.FlowPageUiConfig;
import com.evvinex.caredroid.careapp.ui.view.MaterialProgressBar;

public class OnboardingFlowTrackMedicationsScannedFragment extends BaseOnboardingFlowPageFragment
{
	public static final String TAG = OnboardingFlowTrackMedicationsScannedFragment.class.getCanonicalName();

	/**
	 * Set by the view binding class from the layout and cleared again on unbind, together with
	 * mProgressView.
	 */
	@BindView(R.id.module_onboarding_flow_track_medications_scanned_title)
	public TextView mTitleView;

	@BindView(R.id.module_onboarding_flow_track_medications_scanned_progress)
	public MaterialProgressBar mProgressView;



	/* Constructor
	 **************************************************************************************************************** */
	public static OnboardingFlowTrackMedicationsScannedFragment newInstance(Uri uri)
	{
		return setupInstance(new OnboardingFlowTrackMedicationsScannedFragment(), uri);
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
	@OnClick(R.id.module_onboarding_flow_track_medications_scanned_cta_add_meds)
	public void onCtaAddMedsClickAsked()
	{
		Analytics.builder().onboardingAction().page("Medications Scanned Screen").action("Add another").trackEvent();
		// Starts the same scan module action as the first medications page, for the same
		// onboarding person.
		OnboardingFlowTrackMedicationsFragment.scanMeds(mModuleCallback, mOnboardingFlowCallback);
	}

	@OnClick(R.id.module_onboarding_flow_track_medications_scanned_cta_explore_app)
	public void onCtaExploreAppClickAsked()
	{
		Analytics.builder().onboardingAction().page("Medications Scanned Screen").action("Explore app").trackEvent();
		// Leaves onboarding entirely rather than moving to another page.
		mOnboardingFlowCallback.exitFlow();
	}



	/* Analytics
	 **************************************************************************************************************** */
	@Override
	public String getAnalyticsPageName()
	{
		return "Medications Scanned Screen";
	}



	/* View
	 **************************************************************************************************************** */
	@Override
	public int getLayoutId()
	{
		return R.layout.fragment_module_onboarding_flow_track_medications_scanned;
	}
}
