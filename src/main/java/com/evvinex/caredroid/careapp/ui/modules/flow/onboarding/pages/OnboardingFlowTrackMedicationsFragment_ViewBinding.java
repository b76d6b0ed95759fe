/*
 * Connects the three buttons of the track-medications page to their click handlers and removes
 * those connections again on unbind. The constructor looks up each view by id in source, keeps it
 * in a field, and sets a debouncing listener that calls the matching target method. unbind uses
 * those fields to clear the listeners and drop the references.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.onboarding.pages;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.R;

public class OnboardingFlowTrackMedicationsFragment_ViewBinding implements Unbinder
{
	public OnboardingFlowTrackMedicationsFragment target;

	public View viewHaveMeds;
	public View viewDontHaveMeds;
	public View viewRemindMeLater;

	public OnboardingFlowTrackMedicationsFragment_ViewBinding(final OnboardingFlowTrackMedicationsFragment target, View source)
	{
		this.target = target;

		View view;
		// findRequiredView fails with the given description if the layout has no view with this
		// id.
		view = Utils.findRequiredView(source, R.id.module_onboarding_flow_track_medications_have_meds_bton, "method 'onHaveMedsClick'");
		viewHaveMeds = view;
		view.setOnClickListener(new DebouncingOnClickListener()
		{
			@Override
			public void doClick(View v)
			{
				target.onHaveMedsClick();
			}
		});
		view = Utils.findRequiredView(source, R.id.module_onboarding_flow_track_medications_dont_have_meds_bton, "method 'onDontHaveMedsClicked'");
		viewDontHaveMeds = view;
		view.setOnClickListener(new DebouncingOnClickListener()
		{
			@Override
			public void doClick(View v)
			{
				target.onDontHaveMedsClicked();
			}
		});
		view = Utils.findRequiredView(source, R.id.module_onboarding_flow_track_medications_remind_me_later_bton, "method 'onRemindMeLaterButtonClickAsked'");
		viewRemindMeLater = view;
		view.setOnClickListener(new DebouncingOnClickListener()
		{
			@Override
			public void doClick(View v)
			{
				target.onRemindMeLaterButtonClickAsked();
			}
		});
	}

	@Override
	public void unbind()
	{
		// A second call throws because target is already null, so bindings are never cleared
		// twice.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		target = null;

		viewHaveMeds.setOnClickListener(null);
		viewHaveMeds = null;
		viewDontHaveMeds.setOnClickListener(null);
		viewDontHaveMeds = null;
		viewRemindMeLater.setOnClickListener(null);
		viewRemindMeLater = null;
	}
}
