/*
 * Resolves the notes viewer, inheriting all behaviour from SimpleModuleViewerResolver. Its
 * NOTES_URI repeats NotesResolver's pattern and adds a trailing "*" segment after notes.
 */
package com.evvinex.caredroid.careapp.ui.modules.notes;

import android.content.Context;
import android.net.Uri;

import com.evvinex.caredroid.careapp.ui.modules.ModuleCiUri;
import com.evvinex.caredroid.careapp.ui.modules.ModuleConfig;
import com.evvinex.caredroid.careapp.ui.modules.SimpleModuleViewerResolver;

/**
 * Notes viewer resolver.
 */
public class NotesViewerResolver extends SimpleModuleViewerResolver {

    public static final Uri NOTES_URI = ModuleCiUri.newBuilder()
            .segment("people")
            .segment("*")
            .segment("notes")
            .segment("*")
            .build();

    public NotesViewerResolver(Context context, ModuleConfig moduleConfig) {
        super(context, moduleConfig);
    }
}
