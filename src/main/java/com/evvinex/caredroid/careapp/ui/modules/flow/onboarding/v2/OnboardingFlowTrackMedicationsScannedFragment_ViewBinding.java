/*
 * Binds the scanned page's title and progress views into the fragment's fields and connects its
 * two buttons to onCtaAddMedsClickAsked and onCtaExploreAppClickAsked. findRequiredViewAsType both
 * looks up and casts, so a missing or wrongly typed view fails at bind time. unbind nulls the
 * target, the fragment's bound fields and the listeners, and throws IllegalStateException on a
 * second call.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.onboarding.v2;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.view.MaterialProgressBar;

public class OnboardingFlowTrackMedicationsScannedFragment_ViewBinding implements Unbinder {

    private OnboardingFlowTrackMedicationsScannedFragment target;

    /**
     * Kept so unbind can detach their listeners.
     */
    private View view7f0a05eb;
    private View view7f0a05ec;

    public OnboardingFlowTrackMedicationsScannedFragment_ViewBinding(final OnboardingFlowTrackMedicationsScannedFragment target, View source) {
        this.target = target;

        View view;
        target.mTitleView = Utils.findRequiredViewAsType(source, R.id.module_onboarding_flow_track_medications_scanned_title, "field 'mTitleView'", TextView.class);
        target.mProgressView = Utils.findRequiredViewAsType(source, R.id.module_onboarding_flow_track_medications_scanned_progress, "field 'mProgressView'", MaterialProgressBar.class);
        view = Utils.findRequiredView(source, R.id.module_onboarding_flow_track_medications_scanned_cta_add_meds, "method 'onCtaAddMedsClickAsked'");
        view7f0a05eb = view;
        // The handlers are package-private, which requires this class to share the fragment's
        // package.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onCtaAddMedsClickAsked();
            }
        });
        view = Utils.findRequiredView(source, R.id.module_onboarding_flow_track_medications_scanned_cta_explore_app, "method 'onCtaExploreAppClickAsked'");
        view7f0a05ec = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onCtaExploreAppClickAsked();
            }
        });
    }

    @Override
    public void unbind() {
        // Copied to a local so the fragment's fields can still be cleared after this.target is
        // nulled.
        OnboardingFlowTrackMedicationsScannedFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mTitleView = null;
        target.mProgressView = null;

        view7f0a05eb.setOnClickListener(null);
        view7f0a05eb = null;
        view7f0a05ec.setOnClickListener(null);
        view7f0a05ec = null;
    }
}
