/*
 * Resolves the notes module view for a person; all behaviour comes from SimpleModuleViewResolver.
 * Its NOTES_URI is built from the segments people, "*" and notes, with "*" in the place of the
 * person.
 */
package com.evvinex.caredroid.careapp.ui.modules.notes;

import android.content.Context;
import android.net.Uri;

import com.evvinex.caredroid.careapp.ui.modules.ModuleCiUri;
import com.evvinex.caredroid.careapp.ui.modules.ModuleConfig;
import com.evvinex.caredroid.careapp.ui.modules.SimpleModuleViewResolver;

/**
 * Note module resolver implementation.
 */
public class NotesResolver extends SimpleModuleViewResolver {
    public static final Uri NOTES_URI = ModuleCiUri.newBuilder()
            .segment("people")
            .segment("*")
            .segment("notes")
            .build();

    ///////////////////////////////////////////////////////////////////////////
    // Constructor
    ///////////////////////////////////////////////////////////////////////////

    public NotesResolver(Context context, ModuleConfig moduleConfig) {
        super(context, moduleConfig);
    }
}
