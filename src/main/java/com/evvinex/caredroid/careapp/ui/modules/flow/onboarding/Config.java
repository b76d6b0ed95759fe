/*
 * Declares the onboarding flow module to the module system: it gives the module name, registers
 * one resolver under the onboarding CI URI, and lists the content types to sync.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.onboarding;

import android.content.Context;

import com.evvinex.caredroid.careapp.ui.modules.ModuleCiuriMatcher;
import com.evvinex.caredroid.careapp.ui.modules.ModuleConfig;

@SuppressWarnings("WeakerAccess")
public class Config extends ModuleConfig {

    // region Constructors

    public Config(Context context) {
        super(context);
    }

    // endregion

    // region ModuleConfig Implementation

    @Override
    public String getName() {
        return "onboarding_flow";
    }

    @Override
    public void bindUris(ModuleCiuriMatcher matcher) {
        // Each call creates a new resolver that holds this config, so the matcher routes the
        // onboarding CI URI to it.
        matcher.addURI(OnboardingFlowResolver.CIURI, new OnboardingFlowResolver(mContext, this));
    }

    @Override
    public Integer[] getSyncContentTypes() {
        // A new array is returned on each call.
        return new Integer[]{10, 62, 2, 50, 60};
    }

    @Override
    public String getAnalyticsType() {
        return null;
    }

    // endregion

}
