/*
 * Binds the welcome fragment's StaticListView of buttons from the inflated layout into
 * mButtonLists, and clears that field again on unbind. The constructor does the lookup, so the
 * source view must already contain that id.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.onboarding.v2;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.view.StaticListView;

public class OnboardingFlowWelcomeV2Fragment_ViewBinding implements Unbinder
{
    private OnboardingFlowWelcomeV2Fragment target;

    public OnboardingFlowWelcomeV2Fragment_ViewBinding(OnboardingFlowWelcomeV2Fragment target, View source)
    {
        this.target = target;

        target.mButtonLists = Utils.findRequiredViewAsType(source, R.id.module_onboarding_flow_welcome_v2_buttons, "field 'mButtonLists'", StaticListView.class);
    }

    @Override
    public void unbind()
    {
        OnboardingFlowWelcomeV2Fragment target = this.target;
        // A second unbind call throws rather than silently doing nothing.
        if (target == null)
        {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.mButtonLists = null;
    }
}
