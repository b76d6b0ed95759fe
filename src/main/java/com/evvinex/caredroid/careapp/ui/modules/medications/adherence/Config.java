package com.evvinex.caredroid.careapp.ui.modules.medications.adherence;

import android.content.Context;

import com.evvinex.caredroid.careapp.model.AdherenceEvent;
import com.evvinex.caredroid.careapp.ui.modules.ModuleConfig;
import com.evvinex.caredroid.careapp.ui.modules.ModuleLocalSettings;

/**
 * Module definition for the medication schedule (adherence), reached from the medications module
 * and from dose reminders; its settings are AdherenceLocalSettings.
 */
public class Config extends ModuleConfig {

    public static final String CIURI_ADHERENCE = "adherence";

    public final AdherenceLocalSettings mSettings;

    public Config(final Context context) {
        super(context);
        mSettings = new AdherenceLocalSettings(context, CIURI_ADHERENCE);
    }

    @Override
    public String getName() {
        return CIURI_ADHERENCE;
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
