/*
 * Connects the typed page's two buttons to onCtaAddMedsClickAsked and onCtaExploreAppClickAsked
 * through debouncing listeners. Each view is kept in a field so unbind can clear its listener and
 * drop the reference. Unlike the scanned page's binding, no fragment fields are set here.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.onboarding.pages;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.R;

public class OnboardingFlowTrackMedicationsTypedFragment_ViewBinding implements Unbinder
{
	public OnboardingFlowTrackMedicationsTypedFragment target;

	public View viewAddMeds;
	public View viewExploreApp;

	public OnboardingFlowTrackMedicationsTypedFragment_ViewBinding(final OnboardingFlowTrackMedicationsTypedFragment target, View source)
	{
		this.target = target;

		View view;
		view = Utils.findRequiredView(source, R.id.module_onboarding_flow_track_medications_typed_cta_add_meds, "method 'onCtaAddMedsClickAsked'");
		viewAddMeds = view;
		view.setOnClickListener(new DebouncingOnClickListener()
		{
			@Override
			public void doClick(View v)
			{
				target.onCtaAddMedsClickAsked();
			}
		});
		view = Utils.findRequiredView(source, R.id.module_onboarding_flow_track_medications_typed_cta_explore_app, "method 'onCtaExploreAppClickAsked'");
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
		// Calling unbind a second time throws, because target is already null.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		target = null;

		viewAddMeds.setOnClickListener(null);
		viewAddMeds = null;
		viewExploreApp.setOnClickListener(null);
		viewExploreApp = null;
	}
}
