/*
 * Module configuration for the insurance flow. It creates the module's local settings store named
 * "insurance_flow", registers an InsuranceFlowResolver for InsuranceFlowResolver.CIURI on the
 * module URI matcher, lists the content types to sync, and reports a null analytics type.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.insurance;

import android.content.Context;

import androidx.annotation.NonNull;

import com.evvinex.caredroid.careapp.ui.modules.ModuleCiuriMatcher;
import com.evvinex.caredroid.careapp.ui.modules.ModuleConfig;

public class Config extends ModuleConfig
{
    public final InsuranceFlowLocalSettings mSettings;

    public Config(@NonNull final Context context)
    {
        super(context);
        mSettings = new InsuranceFlowLocalSettings(context, "insurance_flow");
    }

    @Override
    public void bindUris(@NonNull final ModuleCiuriMatcher matcher)
    {
        // The resolver is handed this Config, so it can reach mSettings through
        // getModuleSettings().
        matcher.addURI(InsuranceFlowResolver.CIURI, new InsuranceFlowResolver(mContext, this));
    }

    @Override
    public InsuranceFlowLocalSettings getModuleSettings()
    {
        return mSettings;
    }

    @Override
    public Integer[] getSyncContentTypes()
    {
        return new Integer[]{
                38,
                51
        };
    }

    @Override
    public String getName()
    {
        return "insurance_flow";
    }

    @Override
    public String getAnalyticsType()
    {
        return null;
    }
}
