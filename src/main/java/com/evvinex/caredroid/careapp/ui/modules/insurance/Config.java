/*
 * Module configuration for insurance. It supplies the icon, name, title, analytics label and model
 * class, and declares content type 60 for both display and sync. It registers an InsuranceResolver
 * for the insurance URI pattern and holds one InsuranceLocalSettings per Config instance.
 */
package com.evvinex.caredroid.careapp.ui.modules.insurance;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.model.Card;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCiuriMatcher;
import com.evvinex.caredroid.careapp.ui.modules.ModuleConfig;

public class Config extends ModuleConfig {

    public static final String CIURI_INSURANCE = "insurance";
    public final InsuranceLocalSettings mSettings;

    public Config(final Context context) {
        super(context);
        // Settings are created once here under the module name and returned on every
        // getModuleSettings call.
        mSettings = new InsuranceLocalSettings(context, CIURI_INSURANCE);
    }


    @Override
    public Drawable getIcon() {
        return ContextCompat.getDrawable(mContext, R.drawable.icon_insurance);
    }

    @Override
    public String getName() {
        // The same constant is the last path segment of InsuranceResolver.INSURANCE_URI.
        return CIURI_INSURANCE;
    }

    @Override
    public String getTitle() {
        return mResources.getString(R.string.module_insurance_card_previews_title);
    }

    @Override
    public int getContentType() {
        return 60;
    }

    @Override
    public String getAnalyticsType() {
        return "Insurance";
    }

    @Override
    public Class getModelClass() {
        return Card.class;
    }

    @Override
    public Integer[] getSyncContentTypes() {
        return new Integer[] {
                60
        };
    }

    @Override
    public void bindUris(ModuleCiuriMatcher ciriMatcher) {
        // Each call creates a new resolver bound to this config instance.
        ciriMatcher.addURI(InsuranceResolver.INSURANCE_URI, new InsuranceResolver(mContext, Config.this));
    }

    @Override
    public InsuranceLocalSettings getModuleSettings() {
        return mSettings;
    }
}
