package com.evvinex.caredroid.careapp.ui.modules.onboarding.profile;

import android.content.Context;

import com.evvinex.caredroid.careapp.ui.modules.ModuleConfig;

/**
 * The profile wizard shown while onboarding ("onboarding_profile-view").
 */
public class Config extends ModuleConfig {

    public Config(final Context context) {
        super(context);
    }

    @Override
    public String getName() {
        return ONBOARDING_PROFILE;
    }
}
