package com.evvinex.caredroid.careapp.ui.modules.services;

import android.content.Context;

import com.evvinex.caredroid.careapp.ui.modules.ModuleCiuriMatcher;
import com.evvinex.caredroid.careapp.ui.modules.ModuleConfig;

public class Config extends ModuleConfig {

    public static final String CIURI_SERVICES = "services";

    public Config(Context context) {
        super(context);
        // Set after super(context) returns, so it replaces whatever position the base constructor
        // left.
        mPosition = -1;
    }

    @Override
    public String getName() {
        return CIURI_SERVICES;
    }

    @Override
    public String getAnalyticsType() {
        return null;
    }

    @Override
    public void bindUris(ModuleCiuriMatcher moduleCiuriMatcher) {
        moduleCiuriMatcher.addURI(ServicesResolver.SERVICES_URI, new ServicesResolver(mContext, this));
    }
}
