/*
 * Registers the medication share previews screen as a module that works on Medication, reports
 * Medication as its analytics type and is kept out of the main menu.
 */
package com.evvinex.caredroid.careapp.ui.modules.medications.share.previews;

import android.content.Context;

import com.evvinex.caredroid.careapp.model.Medication;
import com.evvinex.caredroid.careapp.ui.modules.ModuleConfig;

public class Config extends ModuleConfig
{
    public Config(final Context context)
    {
        super(context);
    }

    @Override
    public String getName()
    {
        // Same string as the name in the @ModuleFragment annotation on
        // MedicationSharePreviewsFragment.
        return "medications_share_previews";
    }

    @Override
    public Class getModelClass()
    {
        return Medication.class;
    }

    @Override
    public String getAnalyticsType()
    {
        return "Medication";
    }


    @Override
    public int getContentType()
    {
        return 2;
    }

    @Override
    public boolean showsInMainMenu()
    {
        return false;
    }
}
