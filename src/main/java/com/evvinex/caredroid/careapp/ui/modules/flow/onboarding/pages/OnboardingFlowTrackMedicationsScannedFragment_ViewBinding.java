/*
 * Binds the scanned page's title and progress views into the fragment's fields and hooks its two
 * buttons to their handlers. The constructor assigns the fields through typed lookups and keeps
 * each button in a field so unbind can remove its debouncing listener. unbind also nulls the
 * fragment fields it set.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.onboarding.pages;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.view.MaterialProgressBar;

public class OnboardingFlowTrackMedicationsScannedFragment_ViewBinding implements Unbinder
{
	public OnboardingFlowTrackMedicationsScannedFragment target;

	public View viewAddMeds;
	public View viewExploreApp;

	public OnboardingFlowTrackMedicationsScannedFragment_ViewBinding(final OnboardingFlowTrackMedicationsScannedFragment target, View source)
	{
		this.target = target;

		// findRequiredViewAsType also checks the class and fails with the field description if the
		// id is missing or the view has another type.
		target.mTitleView = Utils.findRequiredViewAsType(source, R.id.module_onboarding_flow_track_medications_scanned_title, "field 'mTitleView'", TextView.class);
		target.mProgressView = Utils.findRequiredViewAsType(source, R.id.module_onboarding_flow_track_medications_scanned_progress, "field 'mProgressView'", MaterialProgressBar.class);

		View view;
		view = Utils.findRequiredView(source, R.id.module_onboarding_flow_track_medications_scanned_cta_add_meds, "method 'onCtaAddMedsClickAsked'");
		viewAddMeds = view;
		view.setOnClickListener(new DebouncingOnClickListener()
		{
			@Override
			public void doClick(View v)
			{
				target.onCtaAddMedsClickAsked();
			}
		});
		view = Utils.findRequiredView(source, R.id.module_onboarding_flow_track_medications_scanned_cta_explore_app, "method 'onCtaExploreAppClickAsked'");
		viewExploreApp = view;
		view.setOnClickListener(new DebouncingOnClickListener()
		{
			@Override
			public void doClick(View v)
			{
				target.onCtaExploreAppClickAsked();
			}
		});
	}

	@Override
	public void unbind()
	{
		// Copied into a local first because this.target is cleared before the fragment's fields
		// are reset through that local.
		OnboardingFlowTrackMedicationsScannedFragment target = this.target;
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.mTitleView = null;
		target.mProgressView = null;

		viewAddMeds.setOnClickListener(null);
		viewAddMeds = null;
		viewExploreApp.setOnClickListener(null);
		viewExploreApp = null;
	}
}
