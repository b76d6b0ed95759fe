package com.evvinex.caredroid.careapp.ui.modules.medications;

import android.content.Context;
import android.net.Uri;

import com.evvinex.caredroid.careapp.ui.modules.ModuleCiUri;
import com.evvinex.caredroid.careapp.ui.modules.ModuleConfig;
import com.evvinex.caredroid.careapp.ui.modules.SimpleModuleViewResolver;

/**
 * Maps the medications list route to its module view. "*" matches any person segment.
 */
public class MedicationsResolver extends SimpleModuleViewResolver {

    public static final Uri MEDICATIONS_URI = ModuleCiUri.newBuilder()
                                                         .segment("people")
                                                         .segment("*")
                                                         .segment(Config.CIURI_MEDICATIONS)
                                                         .build();

    public MedicationsResolver(final Context context, final ModuleConfig moduleConfig) {
        super(context, moduleConfig);
    }
}
