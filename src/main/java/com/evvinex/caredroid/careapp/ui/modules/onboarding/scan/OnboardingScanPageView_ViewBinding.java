/*
 * Wires the scan page fragment's title, subtitle, action button and action root frame from an
 * inflated view, and routes clicks on the root frame to onScanPageActionClickAsked. The root frame
 * is kept in actionRootView so that unbind can detach its click listener after clearing the
 * fields. A second unbind throws.
 */
package com.evvinex.caredroid.careapp.ui.modules.onboarding.scan;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.R;

public class OnboardingScanPageView_ViewBinding implements Unbinder {

    private OnboardingScanPageView target;

    private View actionRootView;

    public OnboardingScanPageView_ViewBinding(final OnboardingScanPageView target, View source) {
        this.target = target;

        target.mTitleView = Utils.findRequiredViewAsType(source, R.id.module_onboarding_scan_page_title, "field 'mTitleView'", TextView.class);
        target.mSubTitleView = Utils.findRequiredViewAsType(source, R.id.module_onboarding_scan_page_sub_title, "field 'mSubTitleView'", TextView.class);
        target.mActionBtonView = Utils.findRequiredViewAsType(source, R.id.module_onboarding_scan_page_action, "field 'mActionBtonView'", Button.class);
        View view;
        // One lookup serves both the field and the click binding, so the error for a missing id
        // names both.
        view = Utils.findRequiredView(source, R.id.module_onboarding_scan_page_action_root, "field 'mActionBtonRootView' and method 'onScanPageActionClickAsked'");
        target.mActionBtonRootView = Utils.castView(view, R.id.module_onboarding_scan_page_action_root, "field 'mActionBtonRootView'", FrameLayout.class);
        actionRootView = view;
        // DebouncingOnClickListener drops clicks that follow too closely on one already handled,
        // so a quick double tap yields a single call.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onScanPageActionClickAsked(view);
            }
        });
    }

    @Override
    public void unbind() {
        OnboardingScanPageView target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mTitleView = null;
        target.mSubTitleView = null;
        target.mActionBtonView = null;
        target.mActionBtonRootView = null;

        // Removing the listener drops its captured reference to the target fragment.
        actionRootView.setOnClickListener(null);
        actionRootView = null;
    }
}
