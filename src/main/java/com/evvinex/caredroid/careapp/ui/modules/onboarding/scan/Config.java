package com.evvinex.caredroid.careapp.ui.modules.onboarding.scan;

import android.content.Context;

import com.evvinex.caredroid.careapp.ui.modules.ModuleConfig;

/**
 * The medication scan wizard shown while onboarding ("onboarding_scan-view").
 */
public class Config extends ModuleConfig {

    public Config(final Context context) {
        super(context);
    }

    @Override
    public String getName() {
        return ONBOARDING_SCAN;
    }
}
