/*
 * Resolves the URI of a person's journal list. It is registered with the module matcher by
 * Config.bindUris. All resolving behaviour comes from SimpleModuleViewResolver, and this class
 * adds only its pattern.
 */
package com.evvinex.caredroid.careapp.ui.modules.journals;

import android.content.Context;
import android.net.Uri;

import com.evvinex.caredroid.careapp.ui.modules.ModuleCiUri;
import com.evvinex.caredroid.careapp.ui.modules.ModuleConfig;
import com.evvinex.caredroid.careapp.ui.modules.SimpleModuleViewResolver;

/**
 * JOURNAL_URI is the segments people, "*" and Config.CIURI_JOURNALS in that order, with the "*"
 * segment in the person position.
 */
public class JournalResolver extends SimpleModuleViewResolver {


    // ==============================================================================================
    // CONSTANTS
    // ==============================================================================================

    /** Uri of the journal of a person. */
    public static final Uri   JOURNAL_URI = ModuleCiUri.newBuilder().segment("people").segment("*").segment(Config.CIURI_JOURNALS).build();

    // ==============================================================================================
    // CONSTRUCTOR
    // ==============================================================================================

    /**
     * {@inheritDoc}
     */
    public JournalResolver(Context context, ModuleConfig config) {
        super(context, config);
    }
}
