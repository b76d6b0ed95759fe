/*
 * Resolves module views for the insurance URI pattern by passing the context and module config to
 * SimpleModuleViewResolver; Config registers it for INSURANCE_URI.
 */
package com.evvinex.caredroid.careapp.ui.modules.insurance;

import android.content.Context;
import android.net.Uri;

import com.evvinex.caredroid.careapp.ui.modules.ModuleCiUri;
import com.evvinex.caredroid.careapp.ui.modules.ModuleConfig;
import com.evvinex.caredroid.careapp.ui.modules.SimpleModuleViewResolver;

public class InsuranceResolver extends SimpleModuleViewResolver {

    public static final Uri INSURANCE_URI = ModuleCiUri.newBuilder()
            .segment("people")
            .segment("*")
            .segment(Config.CIURI_INSURANCE)
            .build();

    public InsuranceResolver(final Context context, final ModuleConfig moduleConfig) {
        super(context, moduleConfig);
    }

}
