package com.evvinex.caredroid.careapp.ui.modules.uploads;

import android.content.Context;
import android.net.Uri;

import com.evvinex.caredroid.careapp.ui.modules.ModuleCiUri;
import com.evvinex.caredroid.careapp.ui.modules.ModuleConfig;
import com.evvinex.caredroid.careapp.ui.modules.SimpleModuleViewerResolver;

/**
 * Simple resolver, that is used for upload viewer
 */
public class UploadsItemResolver extends SimpleModuleViewerResolver {

    //////////////////////////////
    // Constants
    //////////////////////////////

    public static final Uri UPLOADS_ITEM_URI = ModuleCiUri.newBuilder()
        .segment("people")
        .segment("*")
        .segment("uploads")
        .segment("*")
        .build();

    //////////////////////////////
    // Constructor
    //////////////////////////////

    public UploadsItemResolver(Context context, ModuleConfig moduleConfig) {
        // Passes the context and the config straight to the base resolver; nothing else is stored.
        super(context, moduleConfig);
    }

}
