package com.evvinex.caredroid.careapp.ui.modules.home;

import android.content.Context;
import android.net.Uri;

import com.evvinex.caredroid.careapp.ui.modules.ModuleCiUri;
import com.evvinex.caredroid.careapp.ui.modules.ModuleConfig;
import com.evvinex.caredroid.careapp.ui.modules.SimpleModuleViewResolver;

public class DashboardResolver extends SimpleModuleViewResolver {

    /**
     * "*" sits in the person position, so one pattern serves links for any person.
     */
    public static final Uri DASHBOARD_URI = ModuleCiUri.newBuilder()
            .segment("people")
            .segment("*")
            .segment(Config.CIURI_DASHBOARD)
            .build();

    public DashboardResolver(final Context context, final ModuleConfig resolverConfig) {
        super(context, resolverConfig);
    }

}
