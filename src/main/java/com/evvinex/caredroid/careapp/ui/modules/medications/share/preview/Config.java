/*
 * Gives fixed answers to the ModuleConfig queries: the analytics type and module name strings,
 * Medication as the model class, content type 2, and exclusion from the main menu. None of these
 * answers reads the context, which is only handed to the superclass.
 */
package com.evvinex.caredroid.careapp.ui.modules.medications.share.preview;

import android.content.Context;

import com.evvinex.caredroid.careapp.model.Medication;
import com.evvinex.caredroid.careapp.ui.modules.ModuleConfig;

/**
 * Configuration for the medications share preview module<br/>
 */
public class Config extends ModuleConfig {

    // ---------------------------------------------------
    // Construction
    // ---------------------------------------------------

    public Config(final Context context) {
        super(context);
    }

    // ---------------------------------------------------
    // Attributes
    // ---------------------------------------------------

    @Override
    public String getAnalyticsType() { return "Medication";}

    @Override
    public String getName() {
        return "medications_share_preview";
    }

    @Override
    public Class getModelClass() {
        return Medication.class;
    }

    @Override
    public int getContentType() {
        return 2;
    }

    @Override
    public boolean showsInMainMenu() {
        return false;
    }
}
