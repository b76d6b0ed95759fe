/*
 * Connects the typed page's two buttons to its add-another and explore-app handlers with debounced
 * listeners, keeping the views so unbind can detach them. A required view missing from the layout
 * makes construction throw, and a second unbind throws IllegalStateException.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.onboarding.v2;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.R;

public class OnboardingFlowTrackMedicationsTypedFragment_ViewBinding implements Unbinder {

    private OnboardingFlowTrackMedicationsTypedFragment target;

    private View view7f0a05f3;
    private View view7f0a05f4;

    public OnboardingFlowTrackMedicationsTypedFragment_ViewBinding(final OnboardingFlowTrackMedicationsTypedFragment target, View source) {
        this.target = target;

        View view;
        view = Utils.findRequiredView(source, R.id.module_onboarding_flow_track_medications_typed_cta_add_meds, "method 'onCtaAddMedsClickAsked'");
        view7f0a05f3 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onCtaAddMedsClickAsked();
            }
        });
        view = Utils.findRequiredView(source, R.id.module_onboarding_flow_track_medications_typed_cta_explore_app, "method 'onCtaExploreAppClickAsked'");
        view7f0a05f4 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onCtaExploreAppClickAsked();
            }
        });
    }

    @Override
    public void unbind() {
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Nulled first so any later unbind reports already cleared.
        target = null;

        view7f0a05f3.setOnClickListener(null);
        view7f0a05f3 = null;
        view7f0a05f4.setOnClickListener(null);
        view7f0a05f4 = null;
    }
}
