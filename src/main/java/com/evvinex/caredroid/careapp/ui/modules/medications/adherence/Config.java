package com.evvinex.caredroid.careapp.ui.modules.medications.adherence;

import android.content.Context;

import com.evvinex.caredroid.careapp.ui.modules.ModuleConfig;

/**
 * The adherence module: the dose schedule of a person ("adherence-view") and taking or skipping a dose ("adherence-edit"). Its links come in through the medications module's MedicationsAdherenceResolver.
 */
public class Config extends ModuleConfig {

    public Config(final Context context) {
        super(context);
    }

    @Override
    public String getName() {
        return ADHERENCE;
    }
}
