package com.evvinex.caredroid.careapp.ui.modules.medications;

import android.content.Context;
import android.net.Uri;

import com.evvinex.caredroid.careapp.ui.modules.ModuleCiUri;
import com.evvinex.caredroid.careapp.ui.modules.ModuleConfig;
import com.evvinex.caredroid.careapp.ui.modules.SimpleModuleViewerResolver;

/**
 * Maps a single medication route to its viewer.
 */
public class MedicationsViewerResolver extends SimpleModuleViewerResolver {

    public static final Uri MEDICATIONS_URI = ModuleCiUri.newBuilder()
                                                         .segment("people")
                                                         .segment("*")
                                                         .segment(Config.CIURI_MEDICATIONS)
                                                         .segment("*")
                                                         .build();

    public MedicationsViewerResolver(final Context context, final ModuleConfig moduleConfig) {
        super(context, moduleConfig);
    }
}
