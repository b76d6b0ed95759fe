package com.evvinex.caredroid.careapp.ui.modules.medications.adherence;

import android.content.Context;

import com.evvinex.caredroid.careapp.model.AdherenceEvent;
import com.evvinex.caredroid.careapp.ui.modules.ModuleConfig;
import com.evvinex.caredroid.careapp.ui.modules.ModuleLocalSettings;

/**
 * The adherence module: the dose schedule of a person ("adherence-view") and taking or skipping a
 * dose ("adherence-edit"). Its links come in through the medications module's
 * MedicationsAdherenceResolver; its settings are AdherenceLocalSettings.
 */
public class Config extends ModuleConfig {

    public final AdherenceLocalSettings mSettings;

    public Config(final Context context) {
        super(context);
        mSettings = new AdherenceLocalSettings(context, ADHERENCE);
    }

    @Override
    public String getName() {
        return ADHERENCE;
    }

    @Override
    public String getAnalyticsType() {
        return "Medication";
    }

    @Override
    public Class getModelClass() {
        return AdherenceEvent.class;
    }

    @Override
    public ModuleLocalSettings getModuleSettings() {
        return mSettings;
    }
}
