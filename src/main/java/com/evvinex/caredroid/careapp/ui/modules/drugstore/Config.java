/*
 * Registers the drugstore module by binding the drugstore view URI and the drugstore retail URI to
 * their resolvers, each built with the app context and this config. It also supplies the module's
 * icon, localized title, analytics type and name. The name "drugstore" is public as
 * CIURI_DRUGSTORE, so URIs for this module can be built from the same value that getName returns.
 */
package com.evvinex.caredroid.careapp.ui.modules.drugstore;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCiuriMatcher;
import com.evvinex.caredroid.careapp.ui.modules.ModuleConfig;

public class Config extends ModuleConfig {
    public static final String CIURI_DRUGSTORE = "drugstore";

    public Config(Context context) {
        super(context);
    }

    @Override
    public void bindUris(ModuleCiuriMatcher matcher) {
        // Two patterns, each with its own resolver instance; both resolvers receive this config.
        matcher.addURI(DrugstoreViewResolver.DRUGSTORE_URI, new DrugstoreViewResolver(mContext, this));
        matcher.addURI(DrugstoreRetailFlowResolver.DRUGSTORE_RETAIL_URI, new DrugstoreRetailFlowResolver(mContext, this));
    }

    @Override
    public Drawable getIcon() {
        return ContextCompat.getDrawable(mContext, R.drawable.icon_drugstore);
    }

    @Override
    public String getTitle() {
        return mResources.getString(R.string.module_title_drug_store);
    }

    @Override
    public String getAnalyticsType() {
        return "Drugstore";
    }

    @Override
    public String getName() {
        return CIURI_DRUGSTORE;
    }
}
