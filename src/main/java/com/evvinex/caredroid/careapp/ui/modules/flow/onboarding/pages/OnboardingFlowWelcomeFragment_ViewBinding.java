/*
 * Binds the welcome page's option list into mButtonLists and nulls it on unbind, which throws if
 * run twice. The lookup fails with the field description if the layout lacks that id or the view
 * is not a StaticListView.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.onboarding.pages;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.view.StaticListView;

public class OnboardingFlowWelcomeFragment_ViewBinding implements Unbinder
{
    public OnboardingFlowWelcomeFragment target;

    public OnboardingFlowWelcomeFragment_ViewBinding(OnboardingFlowWelcomeFragment target,
													 View source)
    {
        this.target = target;

        target.mButtonLists = Utils.findRequiredViewAsType(source,
                R.id.module_onboarding_flow_welcome_v2_buttons, "field 'mButtonLists'", StaticListView.class);
    }

    @Override
    public void unbind()
    {
        OnboardingFlowWelcomeFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mButtonLists = null;
    }
}
