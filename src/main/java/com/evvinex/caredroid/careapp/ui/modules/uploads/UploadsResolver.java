package com.evvinex.caredroid.careapp.ui.modules.uploads;

import android.content.Context;
import android.net.Uri;

import com.evvinex.caredroid.careapp.ui.modules.ModuleCiUri;
import com.evvinex.caredroid.careapp.ui.modules.ModuleConfig;
import com.evvinex.caredroid.careapp.ui.modules.SimpleModuleViewResolver;

/**
 * Simple resolver, that is used for the uploads list
 */
public class UploadsResolver extends SimpleModuleViewResolver {

    /**
     * Matches people/<any person>/uploads. The middle segment is a wildcard for the person.
     */
    public static final Uri UPLOADS_URI = ModuleCiUri.newBuilder()
            .segment("people")
            .segment("*")
            .segment(Config.CIURI_UPLOADS)
            .build();

    public UploadsResolver(final Context context, final ModuleConfig moduleConfig) {
        super(context, moduleConfig);
    }

}
