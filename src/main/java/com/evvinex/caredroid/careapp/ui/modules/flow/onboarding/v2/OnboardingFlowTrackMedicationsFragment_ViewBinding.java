/*
 * Connects the three buttons of the track-medications layout to their click handlers on the
 * fragment through debounced ButterKnife listeners. findRequiredView throws if an id is absent
 * from the layout. unbind clears the target and the listeners, and a second call throws
 * IllegalStateException.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.onboarding.v2;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.R;

public class OnboardingFlowTrackMedicationsFragment_ViewBinding implements Unbinder {

    private OnboardingFlowTrackMedicationsFragment target;

    /**
     * Kept only so unbind can remove their listeners.
     */
    private View view7f0a05ea;
    private View view7f0a05f2;
    private View view7f0a05e9;

    public OnboardingFlowTrackMedicationsFragment_ViewBinding(final OnboardingFlowTrackMedicationsFragment target, View source) {
        this.target = target;

        View view;
        // The description string names the handler and is used in the error when the view is
        // missing.
        view = Utils.findRequiredView(source, R.id.module_onboarding_flow_track_medications_scan_meds_bton, "method 'onScanMedsButtonClickAsked'");
        view7f0a05ea = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onScanMedsButtonClickAsked();
            }
        });
        view = Utils.findRequiredView(source, R.id.module_onboarding_flow_track_medications_type_meds_bton, "method 'onTypeMedsButtonClickAsked'");
        view7f0a05f2 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onTypeMedsButtonClickAsked();
            }
        });
        view = Utils.findRequiredView(source, R.id.module_onboarding_flow_track_medications_remind_me_later_bton, "method 'onRemindMeLaterButtonClickAsked'");
        view7f0a05e9 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onRemindMeLaterButtonClickAsked();
            }
        });
    }

    @Override
    public void unbind() {
        // Nulling target first makes any later unbind fail with already cleared.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        target = null;

        view7f0a05ea.setOnClickListener(null);
        view7f0a05ea = null;
        view7f0a05f2.setOnClickListener(null);
        view7f0a05f2 = null;
        view7f0a05e9.setOnClickListener(null);
        view7f0a05e9 = null;
    }
}
